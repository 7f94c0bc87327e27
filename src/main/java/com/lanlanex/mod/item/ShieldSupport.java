/*
 * Exposes ShieldEquippedFix's shield lookup for a player, casting its untyped result to ItemStack.
 */
package com.lanlanex.mod.item;

import com.lanlanex.mod.megafix.ShieldEquippedFix;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class ShieldSupport {
    private ShieldSupport() {}

    public static ItemStack findShield(Player player) {
        return (ItemStack) ShieldEquippedFix.findShield(player);
    }
}
