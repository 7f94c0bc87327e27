/*
 * Makes the EMP emitter's right-click use delegate entirely to MegaFixHooks.useEMP, whose untyped
 * result is cast back to the result holder that Item.use must return.
 */
package com.lanlanex.mod.item;

import com.lanlanex.mod.megafix.MegaFixHooks;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class EMPEmitterItem extends Item {
    public EMPEmitterItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) { return (InteractionResultHolder<ItemStack>) MegaFixHooks.useEMP(level, player, hand); }
}
