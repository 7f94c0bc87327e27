// Stand-in for Minecraft 1.21.1 net.minecraft.server.level.ServerPlayer (not the real game): the server's player; opens menus (server menu, then the client menu and screen in this process).
package net.minecraft.server.level;

import java.util.OptionalInt;
import java.util.function.Consumer;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile gameProfile) {
        super(level, gameProfile);
        this.server = server;
    }

    public boolean hasDisconnected() {
        return false;
    }

    @Override
    public OptionalInt openMenu(MenuProvider provider) {
        return openMenu(provider, buf -> { });
    }

    /**
     * Closes the open menu, makes the server menu through the provider, then (for the client's own
     * player) the client menu through its MenuType with the written data, and its registered screen.
     */
    @Override
    public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) {
        if (containerMenu != null) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        containerMenu = menu;
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
        extraData.accept(buf);
        openScreen(menu.getType(), menu.containerId, buf, provider.getDisplayName());
        return OptionalInt.of(menu.containerId);
    }

    private <T extends AbstractContainerMenu> void openScreen(MenuType<T> type, int containerId, RegistryFriendlyByteBuf buf, Component title) {
        Minecraft minecraft = Minecraft.getInstance();
        if (type == null || minecraft.player != this) return;
        T clientMenu = type.create(containerId, getInventory(), buf);
        containerMenu.setRemote(clientMenu);
        containerMenu.broadcastChanges();
        MenuScreens.ScreenConstructor<T, ?> screen = MenuScreens.getConstructor(type);
        if (screen != null) minecraft.setScreen(screen.create(clientMenu, getInventory(), title));
    }

    /** Player tick, then the open menu sends its changes. */
    @Override
    public void tick() {
        super.tick();
        if (containerMenu != null) containerMenu.broadcastChanges();
    }
}
