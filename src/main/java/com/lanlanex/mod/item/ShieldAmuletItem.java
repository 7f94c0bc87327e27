/*
 * Keeps a shield amulet's state on its ItemStack. Charge is stored inverted as the damage value,
 * so 0 damage means the full 500 charge, while stress, mode and the broken and last-hit game times
 * live in custom data. Combat code raises stress with registerHit or knocks the field out with
 * breakField. inventoryTick then plays the broken display, restores the field once the break
 * expires, or, 60 ticks after the last hit, refills charge and sheds stress each tick. Using the
 * item installs a module from the other hand, cycles the mode when sneaking, or otherwise reports
 * status.
 */
package com.lanlanex.mod.item;

import com.lanlanex.mod.megafix.AmuletCloakFix;
import com.lanlanex.mod.megafix.ShieldHoneycombFix;
import com.lanlanex.mod.tech.LocalizedComponents;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class ShieldAmuletItem extends Item {
    public static final int MAX_CHARGE = 500;
    public static final int MAX_STRESS = 1000;
    public static final int BROKEN_TICKS = 6000;
    public static final int MODE_OMNI = 0;
    public static final int MODE_FRONT = 1;
    public static final int MODE_ECO = 2;
    public static final int MODE_OVERLOAD = 3;

    public ShieldAmuletItem(Properties properties) {
        super(properties);
    }

    /**
     * Charge is MAX_CHARGE minus damage; damage outside 0..500 is clamped and written back, so
     * even reading the charge can modify the stack.
     */
    public static int getCharge(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return 0;
        int used = stack.getDamageValue();
        if (used < 0) {
            stack.setDamageValue(0);
            used = 0;
        }
        if (used > MAX_CHARGE) {
            stack.setDamageValue(MAX_CHARGE);
            used = MAX_CHARGE;
        }
        return MAX_CHARGE - used;
    }

    public static boolean isActive(ItemStack stack) {
        return getCharge(stack) > 0;
    }

    /**
     * Clamps the drain to the available charge and treats negative amounts as 0, then reports
     * whether any charge is left; for example, at charge 3 a drain of 5 uses 3 and returns false.
     */
    public static boolean drain(ItemStack stack, int amount) {
        int drained = Math.min(getCharge(stack), Math.max(0, amount));
        if (drained > 0) stack.setDamageValue(Math.min(MAX_CHARGE, stack.getDamageValue() + drained));
        return getCharge(stack) > 0;
    }

    /**
     * Returns the charge actually added, capped at the missing amount: at charge 495, adding 10
     * adds 5 and returns 5.
     */
    public static int addCharge(ItemStack stack, int amount) {
        int added = Math.min(MAX_CHARGE - getCharge(stack), Math.max(0, amount));
        if (added > 0) stack.setDamageValue(Math.max(0, stack.getDamageValue() - added));
        return added;
    }

    public static int stress(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return 0;
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        return Math.max(0, Math.min(MAX_STRESS, tag.getInt("ShieldStress")));
    }

    /**
     * Maps stress into the bands 0-239, 240-519, 520-799 and 800 up; for example, 650 is stage 2.
     */
    public static int stressStage(ItemStack stack) {
        int s = stress(stack);
        if (s >= 800) return 3;
        if (s >= 520) return 2;
        if (s >= 240) return 1;
        return 0;
    }

    /**
     * Only a ServerLevel compares against game time; with any other level, a positive
     * ShieldBrokenUntil counts as broken until inventoryTick clears it.
     */
    public static boolean isBroken(ItemStack stack, Level level) {
        if (stack == null || stack.isEmpty()) return false;
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        long until = tag.getLong("ShieldBrokenUntil");
        if (until <= 0L) return false;
        if (level instanceof ServerLevel serverLevel && serverLevel.getGameTime() >= until) return false;
        return true;
    }

    /**
     * Every hit adds at least 1 stress, even for zero or negative amounts; the stored hit time
     * holds off recovery in inventoryTick for 60 ticks.
     */
    public static void registerHit(ItemStack stack, ServerLevel level, int amount) {
        int s = Math.min(MAX_STRESS, stress(stack) + Math.max(1, amount));
        long now = level.getGameTime();
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            tag.putInt("ShieldStress", s);
            tag.putLong("ShieldLastHit", now);
        });
    }

    /**
     * Empties the charge, maxes the stress and blocks the field for BROKEN_TICKS, which is 6000
     * ticks or five minutes at 20 ticks per second.
     */
    public static void breakField(ItemStack stack, ServerLevel level) {
        stack.setDamageValue(MAX_CHARGE);
        long until = level.getGameTime() + BROKEN_TICKS;
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            tag.putInt("ShieldStress", MAX_STRESS);
            tag.putLong("ShieldBrokenUntil", until);
            tag.putLong("ShieldLastHit", level.getGameTime());
        });
    }

    public static void forceRestore(ItemStack stack) {
        stack.setDamageValue(0);
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            tag.putInt("ShieldStress", 0);
            tag.putLong("ShieldBrokenUntil", 0L);
            tag.putLong("ShieldLastHit", 0L);
        });
    }

    /**
     * Clamped to 0..4; the value 4 is AmuletCloakFix.MODE_CLOAK, which lies beyond the four mode
     * constants here.
     */
    public static int mode(ItemStack stack) {
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        return Math.max(0, Math.min(4, tag.getInt("ShieldMode")));
    }

    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        // The cloak tick runs before the server and player guard below and does its own checks.
        AmuletCloakFix.serverTick(stack, level, entity);
        if (!(level instanceof ServerLevel serverLevel) || !(entity instanceof Player player)) return;
        long now = serverLevel.getGameTime();
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        long until = tag.getLong("ShieldBrokenUntil");
        if (until > now) {
            // Runs every 12 ticks while broken; the block state alternates, with red concrete when
            // tickCount is a multiple of 24 and cyan on the calls in between.
            if (player.tickCount % 12 == 0) {
                Vec3 pos = new Vec3(player.getX(), player.getY() + 1.0D, player.getZ());
                BlockState state = player.tickCount % 24 == 0 ? Blocks.RED_CONCRETE.defaultBlockState() : Blocks.CYAN_CONCRETE.defaultBlockState();
                ShieldHoneycombFix.noSpark(serverLevel, pos, state, now + player.tickCount);
            }
            return;
        }
        // Broken period is over: restart with partial charge and leftover stress
        if (until > 0L) {
            // Damage 188 leaves a charge of 312, and stress 650 restarts in stage 2; resetting
            // ShieldLastHit delays recovery by another 60 ticks.
            stack.setDamageValue(MAX_CHARGE - 312);
            CustomData.update(DataComponents.CUSTOM_DATA, stack, nbt -> {
                nbt.putLong("ShieldBrokenUntil", 0L);
                nbt.putInt("ShieldStress", 650);
                nbt.putLong("ShieldLastHit", now);
            });
            player.displayClientMessage(LocalizedComponents.literal(""), true);
            return;
        }
        long lastHit = tag.getLong("ShieldLastHit");
        // No recovery happens until 60 ticks have passed since the last hit or restore.
        if (now - lastHit < 60L) return;
        int s = stress(stack);
        // Each tick, stress drops by 2 plus the recovery level, and charge rises by (4 + 3 ×
        // recovery) / 3 in integer division. Level 0 gives -2 stress and +1 charge; level 2 gives
        // -4 stress and +3 charge.
        int recovered = Math.max(0, s - 2 - ModuleSupport.recovery(stack));
        addCharge(stack, (4 + ModuleSupport.recovery(stack) * 3) / 3);
        // Writes only when stress changed, so a stack already at 0 stress is left untouched.
        if (recovered != s) CustomData.update(DataComponents.CUSTOM_DATA, stack, nbt -> nbt.putInt("ShieldStress", recovered));
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!level.isClientSide) {
            // Installing a module from the other hand takes priority over mode cycling and the
            // status report.
            if (ModuleSupport.installFromOtherHand(player, hand, stack)) return InteractionResultHolder.sidedSuccess(stack, false);
            if (ModuleSupport.isShift(player)) {
                // Cycles through 0 to 4 and wraps back to 0, so cloak mode can be reached.
                int newMode = (mode(stack) + 1) % 5;
                CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putInt("ShieldMode", newMode));
                player.displayClientMessage(LocalizedComponents.literal("" + modeName(newMode) + ""), true);
            } else {
                String status;
                if (isBroken(stack, level) && level instanceof ServerLevel sl) {
                    // Remaining broken time, converted from ticks to whole seconds at 20 ticks per
                    // second.
                    long seconds = Math.max(0L, (stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getLong("ShieldBrokenUntil") - sl.getGameTime()) / 20L);
                    status = "" + seconds + "";
                } else {
                    status = "" + stageName(stressStage(stack)) + "" + (stress(stack) / 10) + "";
                }
                player.displayClientMessage(LocalizedComponents.literal("" + getCharge(stack) + "" + modeName(mode(stack)) + "" + status + ""), true);
            }
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }

    public static String stageName(int stage) {
        return switch (stage) {
            case 1 -> "";
            case 2 -> "";
            case 3 -> "";
            default -> "";
        };
    }

    public static String modeName(int mode) { return AmuletCloakFix.modeName(mode); }

    @Override
    public boolean isBarVisible(ItemStack stack) {
        return ((MAX_CHARGE - getCharge(stack) + 499) / 500 & 1) != 0;
    }

    @Override
    public int getBarWidth(ItemStack stack) {
        // Scales the charge to the 13-pixel bar, rounded to nearest: a charge of 250 gives (3250 +
        // 250) / 500 = 7.
        return (getCharge(stack) * 13 + MAX_CHARGE / 2) / MAX_CHARGE;
    }
}
