/*
 * Applies settings packets to energy field generators and runs their per-tick player interaction.
 * handleFieldUpdate checks ArcanePolishHooks.geometryLocked before touching shape, radius or
 * manual mode, and passes ship mode to setProtectionMode. tickFieldInteraction samples points
 * around each player, sets PHASED on overlapped field blocks and records when each phase ends in
 * PHASE_PULSES. expirePulses, run at the start of a later tick, clears PHASED once that time has
 * passed. Each public method catches any Throwable, so a failing step silently skips the steps
 * after it.
 */
package com.lanlanex.mod.megafix;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** Gameplay hooks for energy field blocks. */
public final class ArcaneGameplayHooks {
    /**
     * Resolved once when the class loads; every use of PHASED checks it for null first, so blocks
     * without that property are simply never phased.
     */
    private static final Class<?> MOD_BLOCKS = R.c("com.lanlanex.mod.block.ModBlocks");
    private static final Object POWERED = R.statField("com.lanlanex.mod.block.ForceFieldBlock", "POWERED");
    private static final Object PHASED = R.statField("com.lanlanex.mod.block.ForceFieldBlock", "PHASED");
    /**
     * Level to (immutable position to the game time at which its phase ends); WeakHashMap keys let
     * an unreferenced level drop out, and access to the outer map is synchronized on the map
     * itself.
     */
    private static final java.util.Map<Object, java.util.Map<Object, Long>> PHASE_PULSES = new java.util.WeakHashMap<>();
    /**
     * Player to the earliest game time at which applyPhasePenalty may apply effects again; weak
     * keys, synchronized on the map.
     */
    private static final java.util.Map<Object, Long> NEXT_EFFECT = new java.util.WeakHashMap<>();
    private ArcaneGameplayHooks() {}

    /**
     * Applies a field settings packet from a player who has this generator's menu open; shape, radius
     * and manual mode stay unchanged while the geometry is locked.
     */
    public static void handleFieldUpdate(Object packet, Object context) {
        try {
            Object player = R.call(context, "player");
            if (player == null) return;
            Object level = R.call(player, "level");
            Object pos = R.field(packet, "pos");
            if (level == null || pos == null) return;
            Object block = R.call(level, "getBlockEntity", pos);
            if (block == null || !"com.lanlanex.mod.blockentity.EnergyFieldBlockEntity".equals(block.getClass().getName())) return;
            // Reference comparison: the packet is applied only when the sender's open menu belongs
            // to this exact block entity, so a packet naming another generator's position is
            // ignored.
            if (R.call(R.field(player, "containerMenu"), "getBlockEntity") != block) return;

            int requestedShape = intValue(R.field(packet, "shape"));
            // Clamps to 1..64, e.g. 0 becomes 1 and 100 becomes 64; a missing or non-numeric
            // radius reads as 0 and so becomes 1.
            int requestedRadius = Math.max(1,
                    Math.min(64, intValue(R.field(packet, "radius"))));
            boolean requestedManual = bool(R.field(packet, "manual"));
            boolean requestedShipMode = bool(R.field(packet, "ship"));

            if (ArcanePolishHooks.geometryLocked(block)) {
                int currentShape = intValue(R.call(block, "getFieldShape"));
                int currentRadius = intValue(R.call(block, "getFieldRadius"));
                boolean currentManual = Boolean.TRUE.equals(R.call(block, "isManualMode"));
                // Shape is compared modulo 3 with floorMod, so a requested -1 or 5 matches a
                // stored 2; the player is messaged only when the request actually differs from the
                // locked geometry.
                if (currentShape != Math.floorMod(requestedShape, 3)
                        || currentRadius != requestedRadius
                        || currentManual != requestedManual) {
                    R.msg(player, "", true);
                }
            } else {
                R.callVoid(block, "setFieldShape", requestedShape);
                R.callVoid(block, "setFieldRadius", requestedRadius);
                R.callVoid(block, "setManualMode", requestedManual);
            }

            // Ship mode, colour, cloak and glow are applied whether or not the geometry is locked.
            setProtectionMode(block, requestedShipMode);
            R.callVoid(block, "setFieldColor", intValue(R.field(packet, "color")));
            R.callVoid(block, "setCloakMode", bool(R.field(packet, "cloak")));
            R.callVoid(block, "setGlowMode", bool(R.field(packet, "glow")));
        } catch (Throwable ignored) {
        }
    }

    /** Sets ship mode, matches the powered state of every known field block to it and, in ship mode, clears phasing. */
    public static void setProtectionMode(Object block, boolean shipMode) {
        try {
            if (block == null) return;
            R.setField(block, shipMode, "shipProtectionMode");
            Object level = R.call(block, "getLevel");
            if (level != null) {
                // The union of current, persisted and target positions is deduplicated, so each
                // position is read and written at most once.
                Set<Object> positions = new HashSet<>();
                addAll(positions, R.field(block, "currentFieldBlocks"));
                addAll(positions, R.field(block, "persistedFieldBlocks"));
                addAll(positions, R.field(block, "targetPositions"));
                for (Object pos : positions) {
                    Object state = R.call(level, "getBlockState", pos);
                    if (!isFieldState(state)) continue;
                    Object updated = state;
                    Object powered = R.call(updated, "getValue", POWERED);
                    if (!Boolean.valueOf(shipMode).equals(powered)) {
                        Object next = R.call(updated, "setValue", POWERED, shipMode);
                        if (next != null) updated = next;
                    }
                    if (shipMode && PHASED != null && Boolean.TRUE.equals(R.call(updated, "getValue", PHASED))) {
                        Object next = R.call(updated, "setValue", PHASED, false);
                        if (next != null) updated = next;
                    }
                    // Writes back only when a property changed, so positions that already match
                    // cause no block update.
                    if (updated != state) R.callVoid(level, "setBlock", pos, updated, 3);
                    // Drops any pending pulse so expirePulses never touches this position again
                    // after ship mode has cleared its phasing.
                    if (shipMode) removePulse(level, pos);
                }
                Object pos = R.call(block, "getBlockPos");
                Object state = R.call(block, "getBlockState");
                // Passes the generator's own state as both old and new state, so clients get a
                // refresh without any block change.
                if (pos != null && state != null) R.callVoid(level, "sendBlockUpdated", pos, state, state, 3);
            }
            R.callVoid(block, "setChanged");
        } catch (Throwable ignored) {
        }
    }

    /** Resets generation state, then queues the manual positions or falls back to automatic placement. */
    public static void prepareFieldPositions(Object block) {
        try {
            // collection() returns a fresh ArrayList when the field isn't a collection, so the
            // clear() calls below never fail on a missing field.
            Collection<Object> targets = collection(R.field(block, "targetPositions"));
            Collection<Object> current = collection(R.field(block, "currentFieldBlocks"));
            targets.clear();
            current.clear();
            // Counters are reset so that generation and repair restart from index 0 over the new
            // target list.
            R.setField(block, 0, "generationIndex");
            R.setField(block, 0, "repairIndex");
            R.setField(block, 0, "shipRefreshDelay");
            R.setField(block, 0, "shipRefreshFailures");

            boolean manual = bool(R.field(block, "manualMode"));
            Collection<?> manualPositions = rawCollection(R.field(block, "manualPositions"));
            if (manual && !manualPositions.isEmpty()) {
                // Routing through a HashSet drops duplicate manual positions; manual mode with an
                // empty list falls back to automatic placement.
                targets.addAll(new HashSet<>(manualPositions));
            } else {
                R.callVoid(block, "prepareAutoFieldPositions");
            }
        } catch (Throwable ignored) {
        }
    }

    /** Phases field blocks that players overlap and applies a short penalty to those players. */
    public static void tickFieldInteraction(Object level, Object block) {
        try {
            if (level == null || block == null || !bool(R.field(block, "isActive"))) return;
            long now = longValue(R.call(level, "getGameTime"));
            // Runs before the ship mode return, so phased blocks in this level still expire. It
            // covers every pulse of the level, not only this generator's.
            expirePulses(level, now);
            if (bool(R.field(block, "shipProtectionMode"))) return;

            Set<Object> active = new HashSet<>();
            addAll(active, R.field(block, "currentFieldBlocks"));
            addAll(active, R.field(block, "persistedFieldBlocks"));
            addAll(active, R.field(block, "targetPositions"));
            if (active.isEmpty()) return;

            Object server = R.call(level, "getServer");
            Object playerList = server == null ? null : R.call(server, "getPlayerList");
            Object list = playerList == null ? null : R.call(playerList, "getPlayers");
            if (!(list instanceof Collection<?> players)) return;
            for (Object player : players) {
                // Only players whose level is this same level object are sampled.
                if (player == null || R.call(player, "level") != level) continue;
                boolean hit = false;
                double x = doubleValue(R.call(player, "getX"));
                double y = doubleValue(R.call(player, "getY"));
                double z = doubleValue(R.call(player, "getZ"));
                Set<Object> checked = new HashSet<>();
                // 27 sample points: offsets of ±0.34 on X and Z at heights 0.10, 0.90 and 1.60
                // above the feet. For a player at x = 10.2 the X samples floor to 9, 10 and 10;
                // the checked set skips the repeated position.
                for (double sx : new double[]{-0.34D, 0D, 0.34D}) {
                    for (double sz : new double[]{-0.34D, 0D, 0.34D}) {
                        for (double sy : new double[]{0.10D, 0.90D, 1.60D}) {
                            Object p = R.construct("net.minecraft.core.BlockPos",
                                    floor(x + sx), floor(y + sy), floor(z + sz));
                            if (p == null || !checked.add(p) || !active.contains(p)) continue;
                            Object state = R.call(level, "getBlockState", p);
                            if (isFieldState(state)) {
                                hit = true;
                                // Each tick of overlap pushes the expiry 10 ticks past now, so a
                                // block stays phased while occupied and for 10 ticks after the
                                // player leaves.
                                pulse(level, p, state, now + 10L);
                            }
                        }
                    }
                }
                // One penalty per player per tick, however many blocks were hit.
                if (hit) applyPhasePenalty(player, now);
            }
        } catch (Throwable ignored) {
        }
    }

    private static void applyPhasePenalty(Object player, long now) {
        try {
            synchronized (NEXT_EFFECT) {
                // Rate limit: effects are reapplied at most every 5 game ticks. Since each effect
                // lasts 12 ticks, a player who stays inside keeps them without a gap.
                if (now < NEXT_EFFECT.getOrDefault(player, 0L)) return;
                NEXT_EFFECT.put(player, now + 5L);
            }
            Object slow = R.statField("net.minecraft.world.effect.MobEffects", "MOVEMENT_SLOWDOWN");
            Object weak = R.statField("net.minecraft.world.effect.MobEffects", "WEAKNESS");
            // Arguments are effect, duration 12 ticks, amplifier 9, not ambient, particles visible
            // and icon shown; amplifier 9 is the tenth level of slowness.
            Object slowEffect = R.construct("net.minecraft.world.effect.MobEffectInstance",
                    slow, 12, 9, false, true, true);
            Object weakEffect = R.construct("net.minecraft.world.effect.MobEffectInstance",
                    weak, 12, 0, false, true, true);
            if (slowEffect != null) R.callVoid(player, "addEffect", slowEffect);
            if (weakEffect != null) R.callVoid(player, "addEffect", weakEffect);
        } catch (Throwable ignored) {
        }
    }

    private static void pulse(Object level, Object pos, Object state, long until) {
        try {
            if (PHASED == null) return;
            Object current = R.call(state, "getValue", PHASED);
            // Writes PHASED only when it isn't already set, using update flag 2 rather than the 3
            // used by setProtectionMode.
            if (!Boolean.TRUE.equals(current)) {
                Object updated = R.call(state, "setValue", PHASED, true);
                if (updated != null) R.callVoid(level, "setBlock", pos, updated, 2);
            }
            // The immutable copy keeps a mutable position key from changing after insertion.
            // removePulse and expirePulses build their keys the same way, so lookups match.
            Object immutable = R.call(pos, "immutable");
            Object key = immutable == null ? pos : immutable;
            synchronized (PHASE_PULSES) {
                // Inner maps are ConcurrentHashMap, so expirePulses can iterate and remove outside
                // the outer lock.
                PHASE_PULSES.computeIfAbsent(level, ignored -> new ConcurrentHashMap<>()).put(key, until);
            }
        } catch (Throwable ignored) {
        }
    }

    private static void removePulse(Object level, Object pos) {
        synchronized (PHASE_PULSES) {
            java.util.Map<Object, Long> pulses = PHASE_PULSES.get(level);
            if (pulses == null || pulses.isEmpty()) return;
            Object key = R.call(pos, "immutable");
            pulses.remove(key == null ? pos : key);
        }
    }

    private static void expirePulses(Object level, long now) {
        java.util.Map<Object, Long> pulses;
        synchronized (PHASE_PULSES) {
            // Only the lookup is locked; iteration relies on the inner map being concurrent.
            pulses = PHASE_PULSES.get(level);
        }
        if (pulses == null || pulses.isEmpty()) return;
        Iterator<java.util.Map.Entry<Object, Long>> it = pulses.entrySet().iterator();
        while (it.hasNext()) {
            java.util.Map.Entry<Object, Long> entry = it.next();
            if (entry.getValue() > now) continue;
            Object pos = entry.getKey();
            try {
                Object state = R.call(level, "getBlockState", pos);
                // Restores the block only if it is still a field block and still phased; anything
                // else at that position is left alone.
                if (isFieldState(state) && PHASED != null && Boolean.TRUE.equals(R.call(state, "getValue", PHASED))) {
                    Object restored = R.call(state, "setValue", PHASED, false);
                    if (restored != null) R.callVoid(level, "setBlock", pos, restored, 2);
                }
            } catch (Throwable ignored) {
            }
            // The entry is removed even when restoring threw, so a failing position is not retried
            // on later ticks.
            it.remove();
        }
    }

    private static boolean isFieldState(Object state) {
        if (state == null) return false;
        Object block = R.call(state, "getBlock");
        // Field blocks are those for which ModBlocks.isAnyForceField returns TRUE; any other
        // result, including null, counts as not a field.
        return Boolean.TRUE.equals(R.call(MOD_BLOCKS, "isAnyForceField", block));
    }

    private static Collection<Object> collection(Object value) {
        // The ArrayList fallback is mutable, which prepareFieldPositions needs for its clear()
        // calls; rawCollection returns an immutable empty list because its result is only read.
        return value instanceof Collection<?> c ? (Collection<Object>) c : new ArrayList<>();
    }

    private static Collection<?> rawCollection(Object value) {
        return value instanceof Collection<?> c ? c : java.util.List.of();
    }

    private static void addAll(Set<Object> target, Object source) {
        if (source instanceof Collection<?> c) target.addAll(c);
    }

    private static boolean bool(Object value) {
        return value instanceof Boolean b && b;
    }

    private static int intValue(Object value) {
        return value instanceof Number n ? n.intValue() : 0;
    }

    private static long longValue(Object value) {
        return value instanceof Number n ? n.longValue() : 0L;
    }

    private static double doubleValue(Object value) {
        return value instanceof Number n ? n.doubleValue() : 0D;
    }

    private static int floor(double value) {
        // Flooring before the cast rounds negatives down: -0.3 gives -1, while a plain cast would
        // give 0 and sample the wrong block.
        return (int) Math.floor(value);
    }
}
