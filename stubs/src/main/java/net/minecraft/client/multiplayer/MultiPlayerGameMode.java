// Stand-in for Minecraft 1.21.1 net.minecraft.client.multiplayer.MultiPlayerGameMode (not the real game): hands a menu button click straight to the player's open server menu.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class MultiPlayerGameMode {
    private final Minecraft minecraft;

    public MultiPlayerGameMode(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void handleInventoryButtonClick(int containerId, int buttonId) {
        AbstractContainerMenu menu = minecraft.player.containerMenu;
        if (menu != null && menu.containerId == containerId && menu.clickMenuButton(minecraft.player, buttonId)) menu.broadcastChanges();
    }
}
