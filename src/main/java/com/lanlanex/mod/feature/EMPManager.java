/*
 * Keeps a class-wide list of timed EMP pulses and answers whether a block or an entity lies inside
 * any pulse that is still live. Each pulse is a sphere centred on a block centre and tied to one
 * dimension id. The block query and `pulse` first drop every pulse whose expiry tick is at or
 * before the level's current game time. Expired entries are therefore only removed when one of
 * these calls runs. Both methods are synchronized on the class, so the list is only read or
 * changed under that lock.
 */
package com.lanlanex.mod.feature;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

public final class EMPManager {
    private static final List<Pulse> PULSES = new ArrayList<>();

    private EMPManager() {}

    public static synchronized void pulse(ServerLevel level, BlockPos pos, double radius, int durationTicks) {
        cleanup(level.getGameTime());
        // The radius is stored squared so queries can compare squared distances without a square
        // root. The duration is clamped to at least 1, so `durationTicks` 0 at game time 100 gives
        // `expireAt` 101, and the pulse is still live for a query in that same tick.
        PULSES.add(new Pulse(dim(level), pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D, radius * radius, level.getGameTime() + Math.max(1, durationTicks)));
    }

    public static synchronized boolean isSuppressed(ServerLevel level, BlockPos pos) {
        cleanup(level.getGameTime());
        String dim = dim(level);
        for (Pulse p : PULSES) {
            if (!p.dimension.equals(dim)) continue;
            double dx = pos.getX() + 0.5D - p.x;
            double dy = pos.getY() + 0.5D - p.y;
            double dz = pos.getZ() + 0.5D - p.z;
            // The boundary is inclusive: radius 3 stores 9, and a block 3 blocks away on one axis
            // gives 9 <= 9, so it is suppressed.
            if (dx * dx + dy * dy + dz * dz <= p.radiusSq) return true;
        }
        return false;
    }

    /**
     * Returns false for any entity not in a `ServerLevel`. Otherwise it takes the block containing
     * the entity's position and relies on the synchronized overload for locking.
     */
    public static boolean isSuppressed(Entity entity) { return entity.level() instanceof ServerLevel level && isSuppressed(level, BlockPos.containing(entity.getX(), entity.getY(), entity.getZ())); }

    /**
     * Has no lock of its own; its only callers are the two synchronized methods, which already
     * hold the class lock.
     */
    private static void cleanup(long now) {
        Iterator<Pulse> it = PULSES.iterator();
        while (it.hasNext()) if (it.next().expireAt <= now) it.remove();
    }

    // Resolves the dimension id reflectively; empty string when unavailable.
    private static String dim(ServerLevel level) {
        try {
            Object key = level.getClass().getMethod("dimension").invoke(level);
            return String.valueOf(key.getClass().getMethod("location").invoke(key));
        } catch (Throwable ignored) { return ""; }
    }

    private record Pulse(String dimension,double x,double y,double z,double radiusSq,long expireAt) {}
}
