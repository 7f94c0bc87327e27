/*
 * Capacitor block that holds up to four battery items, each shown as a display entity found
 * through PhysicalItemDisplayStorage by a tag built from the block position and slot index. Using
 * a battery on it fills the lowest free slot, an empty hand takes back the highest filled slot,
 * and removing the block drops every stored battery at its position. Placement and each
 * server-side interaction register the position with EnergyNetworkManager; removal unregisters it.
 */
package com.lanlanex.mod.block;

import com.lanlanex.mod.feature.EMPManager;
import com.lanlanex.mod.feature.EnergyNetworkManager;
import com.lanlanex.mod.feature.PhysicalItemDisplayStorage;
import com.lanlanex.mod.tech.LocalizedComponents;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class EnergyCapacitorBlock extends Block {
    /**
     * Matches the four cells of the 2x2 layout computed when a battery entity is spawned.
     */
    private static final int SLOTS = 4;

    public EnergyCapacitorBlock(Properties props) { super(props); }

    @Override
    public void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean moving) {
        super.onPlace(state, level, pos, oldState, moving);
        // Registration happens only on the server, where the network manager's level state lives.
        if (level instanceof ServerLevel serverLevel) EnergyNetworkManager.registerCapacitor(serverLevel, pos);
    }

    @Override protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Returning PASS for anything that is not a battery lets the held item's own use go ahead.
        if (!EnergyNetworkManager.isBattery(stack)) return InteractionResult.PASS;
        // The client only reports success so the hand swings; every slot change happens on the
        // server.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        if (level instanceof ServerLevel serverLevel) {
            // Registering again on every use puts the position into the network before any slot
            // changes.
            EnergyNetworkManager.registerCapacitor(serverLevel, pos);
            // While EMP suppression covers this position the click is used up but no battery is
            // inserted or consumed.
            if (EMPManager.isSuppressed(serverLevel, pos)) {
                player.displayClientMessage(LocalizedComponents.literal(""), true);
                return InteractionResult.SUCCESS;
            }
            for (int slot = 0; slot < SLOTS; slot++) {
                String tag = tag(pos, slot);
                // A slot counts as full when a display entity carrying its tag exists.
                if (PhysicalItemDisplayStorage.find(serverLevel, pos, tag) != null) continue;
                // Slot offsets worked through: slot 0 sits at x 0.30, y 0.42; slot 3 at x
                // 0.30+1*0.40=0.70, y 0.42+1*0.42=0.84, all at z 0.50 with scale 0.34.
                ItemStack copy = stack.copy(); copy.setCount(1);
                // Slots form a 2x2 grid on the block face
                if (PhysicalItemDisplayStorage.spawn(serverLevel, pos, copy, tag, 0.30D + (slot % 2) * 0.40D, 0.42D + (slot / 2) * 0.42D, 0.50D, 0.34F) != null) {
                    // Creative-mode players keep the battery in hand.
                    if (!player.getAbilities().instabuild) stack.shrink(1);
                    // The slot number shown to the player is one-based, so slot 0 appears as 1.
                    player.displayClientMessage(LocalizedComponents.literal("" + (slot + 1) + ""), true);
                }
                // Returns after the first free slot whether or not the spawn worked, so one click
                // inserts at most one battery and a failed spawn neither consumes the item nor
                // tries the next slot.
                return InteractionResult.SUCCESS;
            }
            // Reached only when all four slots already hold an entity.
            player.displayClientMessage(LocalizedComponents.literal(""), true);
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.SUCCESS;
    }

    @Override protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        if (level instanceof ServerLevel serverLevel) {
            EnergyNetworkManager.registerCapacitor(serverLevel, pos);
            // Scanning from slot 3 down makes removal last-in, first-out against the lowest-first
            // insertion order.
            for (int slot = SLOTS - 1; slot >= 0; slot--) {
                Entity entity = PhysicalItemDisplayStorage.find(serverLevel, pos, tag(pos, slot));
                if (entity == null) continue;
                // The stack is read before the entity is discarded, since it cannot be read
                // afterwards.
                ItemStack removed = PhysicalItemDisplayStorage.item(entity);
                PhysicalItemDisplayStorage.discard(entity);
                EnergyNetworkManager.giveOrDrop(serverLevel, player, removed);
                player.displayClientMessage(LocalizedComponents.literal(""), true);
                return InteractionResult.SUCCESS;
            }
            player.displayClientMessage(LocalizedComponents.literal(""), true);
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moving) {
        // When the new state is still this block, only a state change happened, so the batteries
        // and the network registration stay in place.
        if (!newState.is(this) && level instanceof ServerLevel serverLevel) {
            EnergyNetworkManager.unregisterCapacitor(serverLevel, pos);
            for (int slot = 0; slot < SLOTS; slot++) {
                Entity entity = PhysicalItemDisplayStorage.find(serverLevel, pos, tag(pos, slot));
                if (entity != null) {
                    ItemStack removed = PhysicalItemDisplayStorage.item(entity);
                    PhysicalItemDisplayStorage.discard(entity);
                    EnergyNetworkManager.drop(serverLevel, pos, removed);
                }
            }
        }
        // The parent call runs after cleanup, so the stored items are dropped before the block's
        // removal finishes.
        super.onRemove(state, level, pos, newState, moving);
    }

    /**
     * Insert, take and removal all find the entities through this tag, so changing its format
     * would leave entities already in the world unreachable.
     */
    public static String tag(BlockPos pos, int slot) { return "" + pos.getX() + "" + pos.getY() + "" + pos.getZ() + "" + slot; }
}
