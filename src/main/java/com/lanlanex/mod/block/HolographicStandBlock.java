/*
 * Holographic stand block: using it, with or without an item in hand, is handed to
 * MegaFixHooks.openHologram, whose result is cast to the interaction result. A scheduled tick
 * refreshes the stand's tactical hologram through HologramManager and schedules itself again every
 * 40 ticks only while the stand is still tactical. Removing the block clears its hologram state on
 * the server.
 */
package com.lanlanex.mod.block;

import com.lanlanex.mod.feature.HologramManager;
import com.lanlanex.mod.megafix.MegaFixHooks;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class HolographicStandBlock extends Block {
    public HolographicStandBlock(Properties props) { super(props); }

    /*
     * Interaction with or without an item in hand is handled the same way:
     * both delegate to {@link MegaFixHooks#openHologram}.
     */
    @Override protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // The hook's result is cast to InteractionResult, so a return of any other type throws a
        // ClassCastException.
        return (InteractionResult) MegaFixHooks.openHologram(level, pos, player);
    }

    @Override protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        return (InteractionResult) MegaFixHooks.openHologram(level, pos, player);
    }

    private static String customName(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return null;
        try {
            Object name = stack.getClass().getMethod("getHoverName").invoke(stack);
            return String.valueOf(name.getClass().getMethod("getString").invoke(name)).trim();
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Runs only when a tick has been scheduled; once the stand stops being tactical no new tick is
     * queued, so the refresh cycle ends until it is scheduled again.
     */
    @Override public void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (HologramManager.isTactical(level, pos)) {
            HologramManager.refreshTactical(level, pos);
            // 40 ticks is two seconds at the normal 20 ticks per second.
            level.scheduleTick(pos, this, 40);
        }
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moving) {
        // With no newState check, hologram state is cleared even when the block is only changing
        // state in place.
        if (level instanceof ServerLevel serverLevel) HologramManager.clear(serverLevel, pos);
        super.onRemove(state, level, pos, newState, moving);
    }

}
