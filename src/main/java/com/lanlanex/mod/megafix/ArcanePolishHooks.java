/*
 * Reads a generator's field state to decide whether its geometry may change and to emit particles
 * over it. geometryLocked is consulted by ArcaneGameplayHooks.handleFieldUpdate. geometryLocked
 * and tickGeneratorSparks both call hasRegisteredBreach, which scans
 * SectionalFieldManager.SECTIONS for a section in the same level whose brokenBlocks keys include a
 * position of the current wall. Any failed lookup yields false or no particles.
 */
package com.lanlanex.mod.megafix;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** Field geometry lock and generator particle hooks. */
public final class ArcanePolishHooks {
    private static final Class<?> SERVER_LEVEL = R.c("net.minecraft.server.level.ServerLevel");
    private static final Class<?> MOD_BLOCKS = R.c("com.lanlanex.mod.block.ModBlocks");
    private static final Class<?> SECTION_MANAGER = R.c("com.lanlanex.mod.feature.SectionalFieldManager");

    private ArcanePolishHooks() {}

    /**
     * Reports whether the field geometry is locked: the wall has a registered breach, or the active
     * field has finished generation and some target position no longer holds a force field block.
     */
    public static boolean geometryLocked(Object block) {
        try {
            if (block == null) return false;
            Object level = R.call(block, "getLevel");
            if (level == null) return false;
            Collection<?> current = R.field(block, "currentFieldBlocks") instanceof Collection<?> c ? c : null;
            // The breach check comes before the isActive test, so a registered breach locks even
            // an inactive generator.
            if (current != null && !current.isEmpty() && hasRegisteredBreach(level, current)) return true;
            if (!Boolean.TRUE.equals(R.field(block, "isActive"))) return false;
            Object targetsObj = R.field(block, "targetPositions");
            if (!(targetsObj instanceof Collection<?> targets) || targets.isEmpty()) return false;
            int generation = intValue(R.field(block, "generationIndex"));
            // Still generating means not locked. With 40 targets, generationIndex 39 returns
            // false, while 40 goes on to check every target.
            if (generation < targets.size()) return false;
            for (Object pos : targets) {
                Object state = R.call(level, "getBlockState", pos);
                // A null state counts as a missing field block and locks the geometry.
                if (state == null) return true;
                Object fieldBlock = R.call(state, "getBlock");
                Object isForceField = R.call(MOD_BLOCKS, "isAnyForceField", fieldBlock);
                if (!Boolean.TRUE.equals(isForceField)) return true;
            }
        } catch (Throwable ignored) {
        }
        return false;
    }

    private static boolean hasRegisteredBreach(Object level, Collection<?> wall) {
        try {
            // Copies the wall into a HashSet so each broken-block key is checked in constant time.
            Set<Object> wanted = new HashSet<>(wall);
            Object sectionsObj = R.field(SECTION_MANAGER, "SECTIONS");
            if (!(sectionsObj instanceof Map<?, ?> sections) || sections.isEmpty()) return false;
            for (Object section : sections.values()) {
                // Sections are matched to the level by reference identity.
                if (section == null || R.call(section, "level") != level) continue;
                Object brokenObj = R.call(section, "brokenBlocks");
                if (!(brokenObj instanceof Map<?, ?> broken) || broken.isEmpty()) continue;
                for (Object key : broken.keySet()) {
                    if (wanted.contains(key)) return true;
                }
            }
        } catch (Throwable ignored) {
        }
        return false;
    }

    /** Server-side spark particles above an active generator, denser while the wall has a breach. */
    public static void tickGeneratorSparks(Object level, Object pos, Object block) {
        try {
            // Server levels only, since sendParticles is called on the level here.
            if (level == null || pos == null || block == null || !SERVER_LEVEL.isInstance(level)) return;
            if (!Boolean.TRUE.equals(R.field(block, "isActive"))) return;
            int tick = intValue(R.field(block, "tickCounter"));
            Collection<?> field = collection(R.field(block, "currentFieldBlocks"));
            boolean breach = hasRegisteredBreach(level, field);
            int interval = breach ? 2 : 4;
            // Sparks are sent every 2 ticks during a breach and every 4 otherwise; floorMod keeps
            // a negative tickCounter on the same schedule.
            if (Math.floorMod(tick, interval) != 0) return;
            // Centres the emitter horizontally on the block, 0.92 above its base.
            double x = intValue(R.call(pos, "getX")) + 0.5D;
            double y = intValue(R.call(pos, "getY")) + 0.92D;
            double z = intValue(R.call(pos, "getZ")) + 0.5D;
            Object sparks = R.statField("net.minecraft.core.particles.ParticleTypes", "ELECTRIC_SPARK");
            int count = breach ? 7 : 3;
            double spread = breach ? 0.52D : 0.34D;
            double speed = breach ? 0.12D : 0.075D;
            R.call(level, "sendParticles", sparks, x, y, z, count, spread, 0.38D, spread, speed);
            // Because 4 and 12 are multiples of 2 and 4, every enchant burst falls on a tick that
            // also sends sparks.
            if (Math.floorMod(tick, breach ? 4 : 12) == 0) {
                Object enchant = R.statField("net.minecraft.core.particles.ParticleTypes", "ENCHANT");
                R.call(level, "sendParticles", enchant, x, y + 0.12D, z,
                        breach ? 5 : 2, 0.42D, 0.30D, 0.42D, 0.045D);
            }
        } catch (Throwable ignored) {
        }
    }

    private static Collection<?> collection(Object value) {
        return value instanceof Collection<?> c ? c : java.util.List.of();
    }

    private static int intValue(Object value) {
        return value instanceof Number n ? n.intValue() : 0;
    }
}
