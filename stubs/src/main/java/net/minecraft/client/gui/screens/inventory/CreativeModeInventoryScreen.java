// Stand-in for Minecraft 1.21.1 net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen (not the real game): the creative inventory and its selected tab.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;

/**
 * Selecting a tab here only records it; the game also refills the item grid, and this picker menu
 * has no slots.
 */
public class CreativeModeInventoryScreen extends AbstractContainerScreen<CreativeModeInventoryScreen.ItemPickerMenu> {
    private static CreativeModeTab selectedTab;

    public CreativeModeInventoryScreen(Player player) {
        super(new ItemPickerMenu(), player.getInventory(), Component.empty());
        imageWidth = 195;
        imageHeight = 136;
    }

    public void selectTab(CreativeModeTab tab) {
        selectedTab = tab;
    }

    // The tab background is not drawn by the stand-in.
    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
    }

    public static class ItemPickerMenu extends AbstractContainerMenu {
        public ItemPickerMenu() {
            super(null, 0);
        }

        @Override
        public ItemStack quickMoveStack(Player player, int index) {
            return ItemStack.EMPTY;
        }

        @Override
        public boolean stillValid(Player player) {
            return true;
        }
    }
}
