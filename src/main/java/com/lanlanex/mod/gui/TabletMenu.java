/*
 * Menu with no slots of its own. Construction, shift-click, validity, button clicks, per-tick sync
 * and closing are all forwarded to TechMenuHooks with this menu as the first argument.
 */
package com.lanlanex.mod.gui;

import com.lanlanex.mod.megafix.TechMenuHooks;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

/**
 * Slotless menu behind the tablet screen; its behavior is delegated to TechMenuHooks.
 */
public class TabletMenu extends AbstractContainerMenu {
    /**
     * Client constructor for the menu type; the extra data is read nowhere and ignored.
     */
    public TabletMenu(int id, Inventory inv, FriendlyByteBuf extraData) {
        this(id, inv);
    }

    public TabletMenu(int id, Inventory inv) {
        super(ModMenuTypes.TABLET_MENU.get(), id);
        TechMenuHooks.init(this, inv);
    }
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // The hook's result is cast, so it must return an ItemStack or null.
        return (ItemStack) TechMenuHooks.quickMove(this, player, index);
    }
    @Override
    public boolean stillValid(Player player) {
        return TechMenuHooks.stillValid(this, player);
    }
    @Override
    public boolean clickMenuButton(Player player, int id) {
        return TechMenuHooks.button(this, player, id);
    }
    @Override
    public void broadcastChanges() {
        // Vanilla sync runs first, then the hook's per-tick work.
        super.broadcastChanges();
        TechMenuHooks.tick(this);
    }
    @Override
    public void removed(Player player) {
        // The hook sees the menu before the inherited removal handling runs.
        TechMenuHooks.removed(this, player);
        super.removed(player);
    }
}
