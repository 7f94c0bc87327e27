/*
 * Repairs a force-field generator's target positions a few at a time, resuming from the cursor
 * saved in repairIndex on each call. Existing field blocks get the desired state with their damage
 * stage preserved, and empty spots are refilled unless their section is broken.
 */
package com.lanlanex.mod.megafix;

import java.util.List;

public final class FieldRepairFix {
    private FieldRepairFix() {}
    public static void repairBatch(Object ff, Object level, int baseChecks) {
        try {
            Object posesObj = R.field(ff,"targetPositions");
            if (!(posesObj instanceof List<?> poses) || poses.isEmpty()) return;
            int index = R.field(ff,"repairIndex") instanceof Number n ? n.intValue() : 0;
            // Checks are clamped to 1..64 and the cursor wraps. With 10 positions, index 8 and 4
            // checks, the call visits 8, 9, 0 and 1 and saves 2.
            int checks = Math.max(1, Math.min(64, baseChecks));
            for (int step=0; step<checks; step++) {
                if (index >= poses.size()) index = 0;
                Object p = poses.get(index++);
                Object current = R.call(level,"getBlockState",p);
                Object block = R.call(current,"getBlock");
                if (R.call(R.c("com.lanlanex.mod.block.ModBlocks"),"isAnyForceField",block) instanceof Boolean b && b) {
                    int stage = DamageStageFix.readStage(current);
                    Object desired = DamageStageFix.withStage(R.call(ff,"desiredFieldState"), stage);
                    // setBlock is called only when the state actually differs, so unchanged blocks
                    // cause no update.
                    if (desired != null && !current.equals(desired)) R.callVoid(level,"setBlock",p,desired,3);
                } else if (!DamageStageFix.isBrokenSection(level,p)) {
                    R.callVoid(ff,"placeOrUpdateField",level,p);
                }
            }
            R.setField(ff,index,"repairIndex");
        } catch (Throwable ignored) {}
    }
    public static int repairBatchSize(Object genEntity) {
        // Upgrade level 3 (entry index 3), clamped to 0..3, picks 4, 8, 16 or 32 checks; any
        // failure gives 4.
        try { int[] levels=(int[])R.call(R.c("com.lanlanex.mod.megafix.GeneratorUpgradeFix"),"levels",genEntity); int r=levels.length>3?Math.max(0,Math.min(3,levels[3])):0; return switch(r){case 1->8; case 2->16; case 3->32; default->4;}; } catch(Throwable ignored){return 4;}
    }
}
