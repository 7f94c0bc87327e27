/*
 * Computes empty block positions around the outside of a ship, reaching every game and compat
 * class through reflection. The ship's blocks come from a compat collector and are packed into
 * longs. They are then grouped into axis-parallel lines, keyed by the other two coordinates, with
 * the min and max recorded for each line. Each line's two ends are pushed OFFSET blocks outward
 * and checked against neighbouring lines and the centroid by addX, addY and addZ, which pass to
 * add for the occupancy check. Surviving keys become BlockPos objects, and any throwable yields an
 * empty list.
 */
package com.lanlanex.mod.megafix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ShipFieldFix {
    /**
     * Gap between a line's end block and its candidate position, and also the clearance a
     * candidate needs beyond the end of the line it is checked against.
     */
    private static final int OFFSET = 2;
    private ShipFieldFix() {}

    /** Collects free positions lying OFFSET blocks outside the ship's blocks along each axis. */
    @SuppressWarnings("unchecked")
    public static List<Object> positions(Object ship) {
        try {
            Object level = R.call(ship, "getLevel");
            Object center = R.call(ship, "getBlockPos");
            // Without a level or anchor position nothing can be collected, so an empty list is
            // returned, as in the catch below.
            if (level == null || center == null) return new ArrayList<>();
            Object collector = R.c("com.lanlanex.mod.compat.AeronauticsCompat");
            Object out = R.call(collector, "collectShip", level, center);
            if (!(out instanceof Set<?>)) return new ArrayList<>();
            Set<Object> shipBlocks = (Set<Object>) out;
            // An empty or single-block ship yields no positions.
            if (shipBlocks.size() < 2) return new ArrayList<>();

            // per-line min/max of the remaining coordinate, keyed by the other two
            Map<Long, int[]> yz = new HashMap<>(), xz = new HashMap<>(), xy = new HashMap<>();
            Set<Long> occupied = new HashSet<>(Math.max(32, shipBlocks.size() * 2));
            // The sums are longs, so adding many coordinates cannot overflow int before the
            // centroid is taken.
            long sx = 0L, sy = 0L, sz = 0L;
            for (Object pos : shipBlocks) {
                int x = R.i(pos, "getX"), y = R.i(pos, "getY"), z = R.i(pos, "getZ");
                occupied.add(pack3(x, y, z));
                sx += x; sy += y; sz += z;
                update(yz, pack2(y, z), x); update(xz, pack2(x, z), y); update(xy, pack2(x, y), z);
            }
            double avgX = (double) sx / shipBlocks.size(), avgY = (double) sy / shipBlocks.size(), avgZ = (double) sz / shipBlocks.size();
            // Keeps insertion order and drops duplicates, since one cell can be proposed by
            // several lines and axes.
            LinkedHashSet<Long> extra = new LinkedHashSet<>();

            for (Map.Entry<Long, int[]> entry : yz.entrySet()) {
                int[] yzPair = unpack2(entry.getKey()); int min = entry.getValue()[0], max = entry.getValue()[1];
                // Each end is also offered to the eight neighbouring lines. For example, line
                // y=0,z=0 spanning x 3..7 proposes x=1 and x=9 on lines y-1..y+1, z-1..z+1.
                for (int dy = -1; dy <= 1; dy++) for (int dz = -1; dz <= 1; dz++) {
                    addX(extra, occupied, yz, min - OFFSET, yzPair[0] + dy, yzPair[1] + dz, false, avgX);
                    addX(extra, occupied, yz, max + OFFSET, yzPair[0] + dy, yzPair[1] + dz, true, avgX);
                }
            }
            for (Map.Entry<Long, int[]> entry : xz.entrySet()) {
                int[] xzPair = unpack2(entry.getKey()); int min = entry.getValue()[0], max = entry.getValue()[1];
                for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) {
                    addY(extra, occupied, xz, xzPair[0] + dx, min - OFFSET, xzPair[1] + dz, false, avgY);
                    addY(extra, occupied, xz, xzPair[0] + dx, max + OFFSET, xzPair[1] + dz, true, avgY);
                }
            }
            for (Map.Entry<Long, int[]> entry : xy.entrySet()) {
                int[] xyPair = unpack2(entry.getKey()); int min = entry.getValue()[0], max = entry.getValue()[1];
                for (int dx = -1; dx <= 1; dx++) for (int dy = -1; dy <= 1; dy++) {
                    addZ(extra, occupied, xy, xyPair[0] + dx, xyPair[1] + dy, min - OFFSET, false, avgZ);
                    addZ(extra, occupied, xy, xyPair[0] + dx, xyPair[1] + dy, max + OFFSET, true, avgZ);
                }
            }
            ArrayList<Object> result = new ArrayList<>(extra.size());
            for (long p : extra) {
                int[] xyz = unpack3(p);
                // Built by reflection, and a null result is skipped instead of failing the whole
                // list.
                Object bp = R.construct("net.minecraft.core.BlockPos", xyz[0], xyz[1], xyz[2]);
                if (bp != null) result.add(bp);
            }
            return result;
        } catch (Throwable t) {
            return new ArrayList<>();
        }
    }

    /**
     * Keeps a candidate only if three tests pass. The line at (y, z) must exist, and its relevant
     * end must not lie on the centroid's near side. x must also clear that end by OFFSET. For
     * example, if that line spans 3..10, an upper x=9 is rejected because 9 < 12.
     */
    private static void addX(Set<Long> extra, Set<Long> occupied, Map<Long, int[]> yz, int x, int y, int z, boolean upper, double avg) {
        int[] range = yz.get(pack2(y, z));
        if (range == null) return;
        if (upper ? range[1] < avg : range[0] > avg) return;
        if (upper ? x < range[1] + OFFSET : x > range[0] - OFFSET) return;
        add(extra, occupied, x, y, z);
    }

    /**
     * Same tests as addX, with Y varying along lines keyed by (x, z).
     */
    private static void addY(Set<Long> extra, Set<Long> occupied, Map<Long, int[]> xz, int x, int y, int z, boolean upper, double avg) {
        int[] range = xz.get(pack2(x, z));
        if (range == null) return;
        if (upper ? range[1] < avg : range[0] > avg) return;
        if (upper ? y < range[1] + OFFSET : y > range[0] - OFFSET) return;
        add(extra, occupied, x, y, z);
    }

    /**
     * Same tests as addX, with Z varying along lines keyed by (x, y).
     */
    private static void addZ(Set<Long> extra, Set<Long> occupied, Map<Long, int[]> xy, int x, int y, int z, boolean upper, double avg) {
        int[] range = xy.get(pack2(x, y));
        if (range == null) return;
        if (upper ? range[1] < avg : range[0] > avg) return;
        if (upper ? z < range[1] + OFFSET : z > range[0] - OFFSET) return;
        add(extra, occupied, x, y, z);
    }

    /**
     * Cells that belong to the ship are never returned.
     */
    private static void add(Set<Long> extra, Set<Long> occupied, int x, int y, int z) {
        long packed = pack3(x, y, z);
        if (!occupied.contains(packed)) extra.add(packed);
    }

    /**
     * The first value seeds both min and max, and later values only widen the range.
     */
    private static void update(Map<Long, int[]> map, long key, int value) {
        int[] range = map.get(key);
        if (range == null) map.put(key, new int[]{value, value});
        else {
            if (value < range[0]) range[0] = value;
            if (value > range[1]) range[1] = value;
        }
    }

    /**
     * Puts a in the high 32 bits and b's bits unsigned in the low 32, so unpack2 recovers both,
     * negatives included.
     */
    private static long pack2(int a, int b) { return (((long) a) << 32) ^ (b & 0xFFFFFFFFL); }
    private static int[] unpack2(long value) { return new int[]{(int) (value >> 32), (int) value}; }
    // 21 bits per coordinate, offset so negative values fit
    private static long pack3(int x, int y, int z) { return (((x + 1_048_576L) & 0x1fffffL) << 42) | (((y + 1_048_576L) & 0x1fffffL) << 21) | ((z + 1_048_576L) & 0x1fffffL); }
    /**
     * Reverses pack3 with unsigned shifts and removes the 1,048,576 offset, so it is exact for
     * coordinates from -1,048,576 to 1,048,575.
     */
    private static int[] unpack3(long value) { return new int[]{(int) ((value >>> 42) & 0x1fffffL) - 1_048_576, (int) ((value >>> 21) & 0x1fffffL) - 1_048_576, (int) (value & 0x1fffffL) - 1_048_576}; }
}
