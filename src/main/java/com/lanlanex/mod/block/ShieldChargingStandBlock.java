/*
 * A block that opens a charger menu when used and, on the server, runs a self-rescheduling tick
 * that charges through ChargerFix. Its two slots are not an inventory: each slotted item sits in a
 * display entity, found by a tag built from the block position and slot. That tag is the shared
 * key for ticking, removal and retrieval. Replacing the block with a different one drops both
 * displayed items at its position.
 */
package com.lanlanex.mod.block;

import com.lanlanex.mod.feature.EMPManager;
import com.lanlanex.mod.feature.EnergyNetworkManager;
import com.lanlanex.mod.feature.PhysicalItemDisplayStorage;
import com.lanlanex.mod.megafix.ChargerFix;
import com.lanlanex.mod.megafix.MegaFixHooks;
import com.lanlanex.mod.megafix.TechMenuHooks;
import com.lanlanex.mod.tech.LocalizedComponents;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class ShieldChargingStandBlock extends Block {

    public ShieldChargingStandBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /**
     * Both interaction paths, with or without an item in hand, lead to the same open logic.
     */
    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                          Player player, InteractionHand hand, BlockHitResult result) {
        return open(level, pos, player);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult result) {
        return open(level, pos, player);
    }

    /**
     * Using the stand on the server starts its charging tick.
     */
    private InteractionResult open(Level level, BlockPos pos, Player player) {
        // The tick is scheduled before the hook runs, so it fires 10 ticks later whatever the hook
        // returns.
        if (!level.isClientSide) level.scheduleTick(pos, this, 10);
        return (InteractionResult) MegaFixHooks.openCharger(level, pos, player);
    }

    /**
     * Charging is skipped while EMP-suppressed, or while a player has the stand's menu open (the
     * menu charges then, and would write its slots back over this tick's result), but the 10-tick
     * reschedule still happens. The loop continues only while the menu is open or a FIELD display
     * exists; once both are gone, ticking stops until scheduled again.
     */
    @Override
    public void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        boolean open = TechMenuHooks.isOpen(level, pos);
        if (!open && !EMPManager.isSuppressed(level, pos)) {
            tryCharge(level, pos, null);
        }
        if (open || PhysicalItemDisplayStorage.find(level, pos, tag(pos, Slot.FIELD)) != null) {
            level.scheduleTick(pos, this, 10);
        }
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moving) {
        // A state change within this same block keeps the displays; only replacement by another
        // block drops them, and only on a server level.
        if (!newState.is(this)) {
            if (level instanceof ServerLevel serverLevel) {
                drop(serverLevel, pos, Slot.FIELD);
                drop(serverLevel, pos, Slot.BATTERY);
            }
        }
        super.onRemove(state, level, pos, newState, moving);
    }

    private static void tryCharge(ServerLevel level, BlockPos pos, Player player) {
        ChargerFix.charge(level, pos, player);
    }

    /**
     * The shield amulet check comes before the battery check, so an amulet always lands in FIELD;
     * anything the battery check rejects is NONE.
     */
    private static Slot classify(ItemStack stack) {
        if (stack != null && stack.is(ModBlocks.SHIELD_AMULET.get())) {
            return Slot.FIELD;
        }
        if (EnergyNetworkManager.isBattery(stack)) {
            return Slot.BATTERY;
        }
        return Slot.NONE;
    }

    /**
     * Reads the stack before discarding its display so the item survives, then gives it to the
     * player or drops it, and shows the message on the action bar.
     */
    private static void retrieve(ServerLevel level, Player player, Entity display, String message) {
        ItemStack stack = PhysicalItemDisplayStorage.item(display);
        PhysicalItemDisplayStorage.discard(display);
        EnergyNetworkManager.giveOrDrop(level, player, stack);
        player.displayClientMessage(LocalizedComponents.literal(message), true);
    }

    /**
     * Uses the same read-then-discard order as retrieve but drops the stack at the block; an empty
     * slot has no display and is skipped.
     */
    private static void drop(ServerLevel level, BlockPos pos, Slot slot) {
        Entity display = PhysicalItemDisplayStorage.find(level, pos, tag(pos, slot));
        if (display == null) {
            return;
        }
        ItemStack stack = PhysicalItemDisplayStorage.item(display);
        PhysicalItemDisplayStorage.discard(display);
        EnergyNetworkManager.drop(level, pos, stack);
    }

    /**
     * Example: pos (10, 64, -3) with FIELD gives "energyfield_charger_10_64_-3_field"; every other
     * slot, NONE included, gets the "_battery" suffix.
     */
    private static String tag(BlockPos pos, Slot slot) {
        return ROOT + pos.getX() + "_" + pos.getY() + "_" + pos.getZ() + (slot == Slot.FIELD ? "_field" : "_battery");
    }

    private static final String ROOT = "energyfield_charger_";

    private enum Slot {
        NONE,
        FIELD,
        BATTERY
    }
}
