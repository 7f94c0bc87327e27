/*
 * Charges a shield amulet in a charging stand's FIELD slot from the battery in its BATTERY slot.
 * When that battery reports no energy, it uses a network battery found by EnergyNetworkManager
 * instead. A broken shield needs 1250 energy and is restored by forceRestore; otherwise addCharge
 * reports how much moved. The shield is written back and a battery consumed only after a
 * successful transfer: a network battery goes to EnergyGridFix.consumeBattery, while the slot
 * battery is discarded whole and replaced by an empty bucket.
 */
package com.lanlanex.mod.megafix;

import java.lang.reflect.Method;

/** Transfers charge without consuming a Battery unless it actually repaired or charged the shield. */
public final class ChargerFix {
    private ChargerFix() {}

    public static void charge(Object level, Object pos, Object user) {
        try {
            Object fieldSlot = find(level, pos, "FIELD");
            Object shield = storageItem(fieldSlot);
            if (shield == null || R.b(shield, "isEmpty") || !isShield(shield)) return;
            // A shield holding 500 charge or more is treated as full, and nothing happens.
            if (intCall("com.lanlanex.mod.item.ShieldAmuletItem", "getCharge", shield) >= 500) return;

            Object batterySlot = find(level, pos, "BATTERY");
            Object battery = storageItem(batterySlot);
            int energy = intCall("com.lanlanex.mod.feature.EnergyNetworkManager", "batteryEnergy", battery);
            Object networkBattery = null;
            boolean networkUsed = false;
            // Zero also covers an empty or missing slot, because intCall returns 0 for any
            // non-numeric result.
            if (energy <= 0) {
                networkBattery = R.call(R.c("com.lanlanex.mod.feature.EnergyNetworkManager"), "findBattery", level, pos);
                energy = R.call(R.c("com.lanlanex.mod.feature.EnergyNetworkManager"), "effectiveEnergy", networkBattery) instanceof Number n ? n.intValue() : 0;
                // Network energy is used only when findBattery actually returned a battery.
                networkUsed = networkBattery != null;
            }
            if (energy <= 0) return;

            Object broken = R.call(R.c("com.lanlanex.mod.item.ShieldAmuletItem"), "isBroken", shield, level);
            int moved;
            if (Boolean.TRUE.equals(broken)) {
                // Below 1250 energy the user is messaged and nothing is consumed.
                if (energy < 1250) { R.msg(user, "", true); return; }
                R.callVoid(R.c("com.lanlanex.mod.item.ShieldAmuletItem"), "forceRestore", shield);
                moved = 1250;
            } else {
                Object result = R.call(R.c("com.lanlanex.mod.item.ShieldAmuletItem"), "addCharge", shield, energy);
                moved = result instanceof Number n ? n.intValue() : 0;
                // A shield that accepted no charge leaves the battery untouched.
                if (moved <= 0) return;
            }
            // Writes the changed stack back so the new charge persists in the display storage.
            R.callVoid(R.c("com.lanlanex.mod.feature.PhysicalItemDisplayStorage"), "setItem", fieldSlot, shield);
            if (networkUsed) EnergyGridFix.consumeBattery(level, networkBattery);
            else consumeDirect(level, pos, batterySlot, user);
            R.msg(user, "" + moved + "", true);
        } catch (Throwable ignored) {
        }
    }

    private static void consumeDirect(Object level, Object pos, Object slot, Object user) {
        if (slot == null) return;
        R.callVoid(R.c("com.lanlanex.mod.feature.PhysicalItemDisplayStorage"), "discard", slot);
        Object empty = bucket();
        // With no user the bucket is dropped at the stand's position; otherwise giveOrDrop
        // receives the user.
        if (empty != null) R.callVoid(R.c("com.lanlanex.mod.feature.EnergyNetworkManager"), user == null ? "drop" : "giveOrDrop", level, user == null ? pos : user, empty);
    }

    private static Object bucket() {
        Object bucket = R.statField("net.minecraft.world.item.Items", "BUCKET");
        return bucket == null ? null : R.construct("net.minecraft.world.item.ItemStack", bucket);
    }

    private static Object storageItem(Object slot) {
        return R.call(R.c("com.lanlanex.mod.feature.PhysicalItemDisplayStorage"), "item", slot);
    }

    private static boolean isShield(Object stack) {
        Object shield = R.call(R.statField("com.lanlanex.mod.block.ModBlocks", "SHIELD_AMULET"), "get");
        return Boolean.TRUE.equals(R.call(stack, "is", shield));
    }

    private static int intCall(String className, String method, Object... args) {
        Object value = R.call(R.c(className), method, args);
        return value instanceof Number n ? n.intValue() : 0;
    }

    private static Object find(Object level, Object pos, String slotName) {
        try {
            Class<?> slot = R.c("com.lanlanex.mod.block.ShieldChargingStandBlock$Slot");
            @SuppressWarnings({"rawtypes", "unchecked"})
            Enum value = Enum.valueOf((Class<Enum>) slot, slotName);
            // The slot's storage id comes from the stand block's static tag(BlockPos, Slot)
            // method, called reflectively. setAccessible allows the call even if tag is not
            // public.
            Method method = R.c("com.lanlanex.mod.block.ShieldChargingStandBlock")
                    .getDeclaredMethod("tag", R.c("net.minecraft.core.BlockPos"), slot);
            method.setAccessible(true);
            String id = (String) method.invoke(null, pos, value);
            return R.call(R.c("com.lanlanex.mod.feature.PhysicalItemDisplayStorage"), "find", level, pos, id);
        } catch (Throwable ignored) {
            return null;
        }
    }
}
