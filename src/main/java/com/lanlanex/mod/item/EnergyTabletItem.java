/*
 * Opens the tablet menu when the item is right-clicked, using an anonymous MenuProvider that gives
 * a translated title and builds the menu through TabletControl.
 */
package com.lanlanex.mod.item;

import com.lanlanex.mod.gui.TabletMenu;
import com.lanlanex.mod.tech.LocalizedComponents;
import com.lanlanex.mod.tech.TabletControl;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class EnergyTabletItem extends Item {
    public EnergyTabletItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // Menus are opened only on the logical server; the client side only reports success below.
        if (!level.isClientSide) {
            player.openMenu(new MenuProvider() {
                @Override
                public Component getDisplayName() {
                    return LocalizedComponents.translatable("item.energyfield.energy_tablet");
                }

                public AbstractContainerMenu ofs$old$createMenu(int id, Inventory inventory, Player openingPlayer) {
                    return new TabletMenu(id, inventory, null);
                }

                // Passes the provider itself with the window id, inventory and player to
                // TabletControl.createMenu, and casts whatever it returns to a container menu.
                public AbstractContainerMenu createMenu(int id, Inventory inventory, Player openingPlayer) {
                    return (AbstractContainerMenu) TabletControl.createMenu(this, id, inventory, openingPlayer);
                }
            });
        }
        // sidedSuccess gives SUCCESS on the client, so the hand swings, and CONSUME on the server,
        // for both the menu-opening path and any other call.
        return InteractionResultHolder.sidedSuccess(player.getItemInHand(hand), level.isClientSide());
    }
}
