/*
 * Turns a node's block position into the list of BlockPos cells of a shell that wraps the
 * structure the node sits on. positions drives the pipeline: isInSablePlot chooses the
 * gap-bridging reach, collectShip flood-fills solid blocks from a seed found near the node,
 * buildVisualEnvelope fills cells lying between ship blocks on two axes, and closeEnvelope fills
 * concave cells. The shell is then the ring between one and two cells out, and sealShellSeams
 * patches holes in it. P and the YZ, XZ and XY keys are value types used as hash keys, and any
 * exception yields an empty list.
 */
package com.lanlanex.mod.megafix;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ShipCompatFix {
    /**
     * Caps the flood fill; MAX_ENVELOPE_CELLS times 3 is the vote budget, BRIDGE is the gap reach
     * inside a plot, and RANGE is the largest per-axis distance from the source.
     */
    private static final int MAX_BLOCKS = 120_000;
    private static final int MAX_ENVELOPE_CELLS = 3_000_000;
    private static final int BRIDGE = 8;
    private static final int RANGE = 256;

    private static final int[][] DIRS6 = {
        {1, 0, 0}, {-1, 0, 0},
        {0, 1, 0}, {0, -1, 0},
        {0, 0, 1}, {0, 0, -1}
    };
    /**
     * Built once at class load.
     */
    private static final int[][] NEAR26 = makeNear26();

    private ShipCompatFix() {}

    public static List<Object> positions(Object node) {
        List<Object> result = new ArrayList<>();

        try {
            Object level = R.call(node, "getLevel");
            Object source = R.call(node, "getBlockPos");

            if (level == null || source == null) {
                return result;
            }

            // Inside a plot, gaps up to 8 cells along an axis are bridged; elsewhere only up to 3.
            int reach = isInSablePlot(level, source) ? BRIDGE : 3;
            Set<P> ship = collectShip(level, source, reach);

            // A lone block or no block yields no shell.
            if (ship.size() < 2) {
                return result;
            }

            Set<P> blocks = buildVisualEnvelope(ship);

            if (blocks.isEmpty()) {
                return result;
            }

            // Up to two closing passes run before the shell is derived, so the filled cells push
            // the shell outward.
            closeEnvelope(blocks, 2);
            // Shell is the ring between distance 1 and 2 around the envelope.
            Set<P> inner = dilate(blocks, 1);
            // Example: for a single envelope cell, the radius-1 cube has 27 cells and the radius-2
            // cube 125, leaving a 98-cell shell.
            Set<P> outer = dilate(blocks, 2);
            outer.removeAll(inner);
            sealShellSeams(outer, blocks, 2);

            for (P blockPosition : outer) {
                Object position = R.construct(
                    "net.minecraft.core.BlockPos",
                    blockPosition.x,
                    blockPosition.y,
                    blockPosition.z
                );

                // Positions that fail to construct are skipped.
                if (position != null) {
                    result.add(position);
                }
            }

            return result;
        } catch (Throwable ignored) {
            // On failure a fresh empty list is returned, dropping whatever was collected so far.
            return new ArrayList<>();
        }
    }

    private static boolean isInSablePlot(Object level, Object source) {
        try {
            Object api = R.field(
                R.c("dev.ryanhcode.sable.companion.SableCompanion"),
                "INSTANCE"
            );

            // A non-null getContaining result counts as being inside a plot; any failure counts as
            // outside.
            return api != null && R.call(api, "getContaining", level, source) != null;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Breadth-first fill that links each block to its 26 neighbours plus axis bridges; the
     * LinkedHashSet keeps discovery order and also serves as the visited set.
     */
    private static Set<P> collectShip(Object level, Object source, int reach) {
        Set<P> ship = new LinkedHashSet<>();
        ArrayDeque<P> queue = new ArrayDeque<>();

        int sx = R.i(source, "getX");
        int sy = R.i(source, "getY");
        int sz = R.i(source, "getZ");
        P seed = findSeed(level, sx, sy, sz);

        if (seed == null) {
            return ship;
        }

        ship.add(seed);
        queue.add(seed);

        // The cap is checked once per dequeued block, so one block's additions, at most 26 plus 6,
        // can take the set slightly past MAX_BLOCKS.
        while (!queue.isEmpty() && ship.size() < MAX_BLOCKS) {
            P current = queue.removeFirst();

            for (int[] offset : NEAR26) {
                P blockPosition = current.add(offset[0], offset[1], offset[2]);

                // Cells more than RANGE from the source on any axis are never examined.
                if (tooFar(blockPosition, sx, sy, sz)) {
                    continue;
                }

                if (ship.contains(blockPosition)) {
                    continue;
                }

                Object state = R.call(level, "getBlockState", pos(blockPosition));

                if (isShipBlock(state)) {
                    ship.add(blockPosition);
                    queue.addLast(blockPosition);
                }
            }

            // Bridge small gaps along the axes up to the given reach.
            for (int[] offset : DIRS6) {
                // Step 1 is already covered by NEAR26; for reach 3 this tests cells 2 and 3 away,
                // stopping at the first ship block found, the first cell already in the ship, or
                // the range limit. The gap cells themselves are not added.
                for (int step = 2; step <= reach; step++) {
                    P blockPosition = current.add(
                        offset[0] * step,
                        offset[1] * step,
                        offset[2] * step
                    );

                    if (tooFar(blockPosition, sx, sy, sz) || ship.contains(blockPosition)) {
                        break;
                    }

                    Object state = R.call(level, "getBlockState", pos(blockPosition));

                    if (isShipBlock(state)) {
                        ship.add(blockPosition);
                        queue.addLast(blockPosition);
                        break;
                    }
                }
            }
        }

        return ship;
    }

    /**
     * Searches cube shells of growing radius 0..5 around the source, so the nearest ship block
     * wins; ties go to y, then z, then x loop order. It returns null if none lie within 5.
     */
    private static P findSeed(Object level, int x, int y, int z) {
        for (int radius = 0; radius <= 5; radius++) {
            for (int yy = y - radius; yy <= y + radius; yy++) {
                for (int zz = z - radius; zz <= z + radius; zz++) {
                    for (int xx = x - radius; xx <= x + radius; xx++) {
                        // Skips interior cells that a smaller radius has already tested.
                        if (Math.max(Math.max(Math.abs(xx - x), Math.abs(yy - y)), Math.abs(zz - z)) != radius) {
                            continue;
                        }

                        P blockPosition = new P(xx, yy, zz);
                        Object state = R.call(level, "getBlockState", pos(blockPosition));

                        if (isShipBlock(state)) {
                            return blockPosition;
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Rejects null, air, blocks whose registry path contains force_field or energy_fluid, any
     * state holding a fluid, and replaceable blocks.
     */
    private static boolean isShipBlock(Object state) {
        if (state == null || R.b(state, "isAir")) {
            return false;
        }

        String id = R.registryPath(R.call(state, "getBlock"));

        if (id.contains("force_field") || id.contains("energy_fluid")) {
            return false;
        }

        Object fluid = R.call(state, "getFluidState");

        if (fluid != null && !R.b(fluid, "isEmpty")) {
            return false;
        }

        return !R.b(state, "canBeReplaced");
    }

    // Cells lying inside the spans of at least two axes are added to the ship.
    private static Set<P> buildVisualEnvelope(Set<P> ship) {
        // Each line of ship blocks along X, Y and Z keeps its min/max extent; every cell in each
        // span gets one vote per axis. Example: ship cells (0,0,0), (2,0,0), (1,-1,0) and (1,1,0)
        // give (1,0,0) one X vote and one Y vote, so it joins.
        Map<YZ, Extent> byYZ = new HashMap<>();
        Map<XZ, Extent> byXZ = new HashMap<>();
        Map<XY, Extent> byXY = new HashMap<>();

        for (P blockPosition : ship) {
            byYZ.computeIfAbsent(
                new YZ(blockPosition.y, blockPosition.z),
                key -> new Extent(blockPosition.x)
            ).include(blockPosition.x);

            byXZ.computeIfAbsent(
                new XZ(blockPosition.x, blockPosition.z),
                key -> new Extent(blockPosition.y)
            ).include(blockPosition.y);

            byXY.computeIfAbsent(
                new XY(blockPosition.x, blockPosition.y),
                key -> new Extent(blockPosition.z)
            ).include(blockPosition.z);
        }

        Map<P, Byte> votes = new HashMap<>(Math.max(256, ship.size() * 5));
        // Once the work count exceeds the budget, the remaining axes are skipped and no voted cell
        // is kept; the envelope is then just the ship.
        long budget = MAX_ENVELOPE_CELLS * 3L;
        long work = 0L;

        outer:
        for (Map.Entry<YZ, Extent> entry : byYZ.entrySet()) {
            YZ line = entry.getKey();
            Extent extent = entry.getValue();

            for (int x = extent.min; x <= extent.max; x++) {
                vote(votes, new P(x, line.y, line.z));

                if (++work > budget) {
                    break outer;
                }
            }
        }

        if (work <= budget) {
            outer:
            for (Map.Entry<XZ, Extent> entry : byXZ.entrySet()) {
                XZ line = entry.getKey();
                Extent extent = entry.getValue();

                for (int y = extent.min; y <= extent.max; y++) {
                    vote(votes, new P(line.x, y, line.z));

                    if (++work > budget) {
                        break outer;
                    }
                }
            }
        }

        if (work <= budget) {
            outer:
            for (Map.Entry<XY, Extent> entry : byXY.entrySet()) {
                XY line = entry.getKey();
                Extent extent = entry.getValue();

                for (int z = extent.min; z <= extent.max; z++) {
                    vote(votes, new P(line.x, line.y, z));

                    if (++work > budget) {
                        break outer;
                    }
                }
            }
        }

        Set<P> envelope = new HashSet<>(Math.max(256, ship.size() * 3));

        if (work <= budget) {
            for (Map.Entry<P, Byte> entry : votes.entrySet()) {
                if (entry.getValue() >= 2) {
                    envelope.add(entry.getKey());
                }
            }
        }

        envelope.addAll(ship);

        return envelope;
    }

    /**
     * Counts saturate at 3 so the byte never overflows; only reaching 2 matters.
     */
    private static void vote(Map<P, Byte> votes, P blockPosition) {
        byte current = votes.getOrDefault(blockPosition, (byte) 0);

        if (current < 3) {
            votes.put(blockPosition, (byte) (current + 1));
        }
    }

    // Fills outside cells surrounded by at least 14 of 26 occupied neighbours.
    private static void closeEnvelope(Set<P> blocks, int iterations) {
        // For each empty cell the merge counts how many occupied cells have it as a neighbour,
        // i.e. its occupied-neighbour count. Additions are applied only after the full count, so
        // each pass sees a fixed snapshot, and the loop ends early when a pass adds nothing.
        for (int iteration = 0; iteration < iterations; iteration++) {
            Map<P, Integer> outside = new HashMap<>();

            for (P blockPosition : blocks) {
                for (int[] offset : NEAR26) {
                    P candidate = blockPosition.add(offset[0], offset[1], offset[2]);

                    if (!blocks.contains(candidate)) {
                        outside.merge(candidate, 1, Integer::sum);
                    }
                }
            }

            List<P> toAdd = new ArrayList<>();

            for (Map.Entry<P, Integer> entry : outside.entrySet()) {
                if (entry.getValue() >= 14) {
                    toAdd.add(entry.getKey());
                }
            }

            if (toAdd.isEmpty()) {
                break;
            }

            blocks.addAll(toAdd);
        }
    }

    /**
     * Adds the (2r+1)³ cube around each cell, e.g. 27 cells per cell for r = 1; the capacity is
     * only a sizing estimate.
     */
    private static Set<P> dilate(Set<P> blocks, int radius) {
        Set<P> result = new HashSet<>(
            Math.max(256, blocks.size() * (radius == 1 ? 6 : 10))
        );

        for (P blockPosition : blocks) {
            for (int x = -radius; x <= radius; x++) {
                for (int y = -radius; y <= radius; y++) {
                    for (int z = -radius; z <= radius; z++) {
                        result.add(blockPosition.add(x, y, z));
                    }
                }
            }
        }

        return result;
    }

    // Closes holes in the shell where outside cells are mostly enclosed by shell cells.
    private static void sealShellSeams(Set<P> shell, Set<P> envelope, int iterations) {
        // For each cell outside both sets, the merge counts its face neighbours in the shell. It
        // is added at 4 or more, or when shell cells sit on both sides along two axes, checked
        // against the shell as it was at the start of the pass.
        for (int iteration = 0; iteration < iterations; iteration++) {
            Map<P, Integer> outside = new HashMap<>();

            for (P blockPosition : shell) {
                for (int[] offset : DIRS6) {
                    P candidate = blockPosition.add(offset[0], offset[1], offset[2]);

                    if (!shell.contains(candidate) && !envelope.contains(candidate)) {
                        outside.merge(candidate, 1, Integer::sum);
                    }
                }
            }

            List<P> toAdd = new ArrayList<>();

            for (Map.Entry<P, Integer> entry : outside.entrySet()) {
                P candidate = entry.getKey();

                if (entry.getValue() >= 4 || hasTwoOpposingPairs(shell, candidate)) {
                    toAdd.add(candidate);
                }
            }

            if (toAdd.isEmpty()) {
                break;
            }

            shell.addAll(toAdd);
        }
    }

    /**
     * Counts the axes along which both face neighbours are in the shell.
     */
    private static boolean hasTwoOpposingPairs(Set<P> shell, P blockPosition) {
        int pairs = 0;

        if (shell.contains(blockPosition.add(1, 0, 0)) && shell.contains(blockPosition.add(-1, 0, 0))) {
            pairs++;
        }

        if (shell.contains(blockPosition.add(0, 1, 0)) && shell.contains(blockPosition.add(0, -1, 0))) {
            pairs++;
        }

        if (shell.contains(blockPosition.add(0, 0, 1)) && shell.contains(blockPosition.add(0, 0, -1))) {
            pairs++;
        }

        return pairs >= 2;
    }

    /**
     * Subtracting in long avoids int overflow for coordinates near the int limits.
     */
    private static boolean tooFar(P blockPosition, int sx, int sy, int sz) {
        return Math.abs((long) blockPosition.x - sx) > RANGE
            || Math.abs((long) blockPosition.y - sy) > RANGE
            || Math.abs((long) blockPosition.z - sz) > RANGE;
    }

    private static Object pos(P blockPosition) {
        return pos(blockPosition.x, blockPosition.y, blockPosition.z);
    }

    private static Object pos(int x, int y, int z) {
        return R.construct("net.minecraft.core.BlockPos", x, y, z);
    }

    /**
     * All offsets in the 3×3×3 cube except (0,0,0), which gives exactly 26 entries.
     */
    private static int[][] makeNear26() {
        int[][] buffer = new int[26][3];
        int index = 0;

        for (int x = -1; x <= 1; x++) {
            for (int y = -1; y <= 1; y++) {
                for (int z = -1; z <= 1; z++) {
                    if (x != 0 || y != 0 || z != 0) {
                        buffer[index++] = new int[]{x, y, z};
                    }
                }
            }
        }

        return buffer;
    }

    /**
     * Key for an X-direction line of cells; equality and hash use both coordinates.
     */
    private static final class YZ {
        final int y;
        final int z;

        YZ(int y, int z) {
            this.y = y;
            this.z = z;
        }

        @Override
        public boolean equals(Object object) {
            return object instanceof YZ key && key.y == y && key.z == z;
        }

        @Override
        public int hashCode() {
            return 31 * y + z;
        }
    }

    /**
     * Key for a Y-direction line of cells.
     */
    private static final class XZ {
        final int x;
        final int z;

        XZ(int x, int z) {
            this.x = x;
            this.z = z;
        }

        @Override
        public boolean equals(Object object) {
            return object instanceof XZ key && key.x == x && key.z == z;
        }

        @Override
        public int hashCode() {
            return 31 * x + z;
        }
    }

    /**
     * Key for a Z-direction line of cells.
     */
    private static final class XY {
        final int x;
        final int y;

        XY(int x, int y) {
            this.x = x;
            this.y = y;
        }

        @Override
        public boolean equals(Object object) {
            return object instanceof XY key && key.x == x && key.y == y;
        }

        @Override
        public int hashCode() {
            return 31 * x + y;
        }
    }

    /**
     * Starts as a single-value range; include widens it to cover each new value.
     */
    private static final class Extent {
        int min;
        int max;

        Extent(int value) {
            min = max = value;
        }

        void include(int value) {
            if (value < min) {
                min = value;
            }

            if (value > max) {
                max = value;
            }
        }
    }

    /**
     * Immutable cell coordinate; add returns a new P, and equals and hashCode compare all three
     * axes so it can serve as a set and map key.
     */
    private static final class P {
        final int x;
        final int y;
        final int z;

        P(int x, int y, int z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }

        P add(int dx, int dy, int dz) {
            return new P(x + dx, y + dy, z + dz);
        }

        @Override
        public boolean equals(Object object) {
            return object instanceof P p && p.x == x && p.y == y && p.z == z;
        }

        @Override
        public int hashCode() {
            return ((x * 7340033) ^ y) * 4099 ^ z;
        }
    }
}
