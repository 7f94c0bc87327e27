/*
 * Wires the generator block to its block entity. The block entity is created with the block, ticks
 * on the server only, and opens its menu when a player uses the block without an item. A neighbour
 * change forwards the current redstone signal to it. When the block is replaced by a different
 * block, the field is shut down and the battery slot's stack is dropped before the base removal
 * runs.
 */
package com.lanlanex.mod.block;

import com.lanlanex.mod.blockentity.EnergyFieldBlockEntity;
import com.lanlanex.mod.blockentity.ModBlockEntities;
import com.lanlanex.mod.feature.EnergyNetworkManager;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The generator block: its block entity holds the field, a use opens its menu, and a neighbour
 * change hands the redstone signal on.
 */
public class EnergyFieldGeneratorBlock extends Block implements EntityBlock {
    public EnergyFieldGeneratorBlock(Properties props) { super(props); }

    /**
     * Each generator position gets its own EnergyFieldBlockEntity, which holds the field state and
     * the item handler read in onRemove.
     */
    @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new EnergyFieldBlockEntity(pos, state); }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Returning null gives no ticker, so client copies and block entities of any other type
        // never tick here; only the server drives the field.
        if (level.isClientSide || type != ModBlockEntities.ENERGY_FIELD_BE.get()) return null;
        // The cast holds because the type check above admits only ENERGY_FIELD_BE.
        return (l, p, s, be) -> EnergyFieldBlockEntity.tick(l, p, s, (EnergyFieldBlockEntity) be);
    }

    /**
     * The client menu reads the position written after the menu id.
     */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Only the server opens the menu, passing the block position as the extra data the client
        // reads back. The client side just reports success so the hand swings.
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof EnergyFieldBlockEntity be) player.openMenu(be, pos);
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighbor, BlockPos from, boolean moving) {
        // The signal is read fresh on every neighbour update, whatever changed. The block entity
        // decides whether the level is really a new one.
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof EnergyFieldBlockEntity be) be.onRedstoneChange(level, level.hasNeighborSignal(pos));
    }

    /**
     * Removing the generator takes its field with it and drops what the battery slot holds.
     */
    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moving) {
        // newState.is(this) is true when only the state of this same block changes, so the field
        // survives property updates. Shutdown and the drop happen only on a real replacement, and
        // only on the server, where drop needs a ServerLevel.
        if (!newState.is(this) && level instanceof ServerLevel serverLevel && level.getBlockEntity(pos) instanceof EnergyFieldBlockEntity be) {
            // Deactivation comes first, while the block entity still exists; the base onRemove
            // below removes the block entity once the block changes.
            be.deactivate(level);
            EnergyNetworkManager.drop(serverLevel, pos, be.getItemHandler().getStackInSlot(0));
        }
        // Runs in every case, so the block entity is still cleaned up on the client and when the
        // block is replaced.
        super.onRemove(state, level, pos, newState, moving);
    }
}
