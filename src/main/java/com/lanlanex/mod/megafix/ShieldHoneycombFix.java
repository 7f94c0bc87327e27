/*
 * Draws a small honeycomb of beam hexagons between a damaged player and the source of the hit, but
 * only on the server and only while the player has the shield amulet equipped. findShield supplies
 * the stack, its charge picks the colour and edge width, and the hit direction picks one of ten
 * sectors. Two static maps, shared across calls and threads, limit output: one impact per owner
 * and sector within the cooldown, and at most six live panels per owner. After that a plane basis
 * is built facing the hit, and nine hexagons with a centre stub each are sent to
 * BeamManager.spawnBeam; any exception ends the call silently.
 */
package com.lanlanex.mod.megafix;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ShieldHoneycombFix {
    /**
     * Each owner's queue may hold this many unexpired panels; further impacts are dropped until
     * one expires.
     */
    private static final int MAX_SIMULTANEOUS_PANELS = 6;
    /**
     * An accepted impact holds its queue slot for this many game ticks.
     */
    private static final long PANEL_LIFETIME_TICKS = 8L;
    /**
     * A second impact in the same owner and sector less than this many ticks after the last one is
     * dropped.
     */
    private static final long SAME_SECTOR_COOLDOWN_TICKS = 3L;

    /**
     * Keyed by the holder's UUID string; the deque is locked during its update because several
     * threads can reach the same owner.
     */
    private static final Map<String, Deque<Long>> ACTIVE = new ConcurrentHashMap<>();
    /**
     * Keyed by "uuid:sector", holding the tick of the last panel drawn for that sector.
     */
    private static final Map<String, Long> LAST_SECTOR_FLASH = new ConcurrentHashMap<>();

    private ShieldHoneycombFix() {}

    public static void impact(Object holder, Object source, int damage) {
        try {
            Object level = R.call(holder, "level");

            // Compares the exact runtime class name, so only that class passes, not subclasses.
            if (level == null || !"net.minecraft.server.level.ServerLevel".equals(level.getClass().getName())) {
                return;
            }

            Object shield = ShieldEquippedFix.findShield(holder);

            if (shield == null || R.b(shield, "isEmpty")) {
                return;
            }

            // A non-Number result from getCharge is treated as zero charge.
            int charge = R.call(
                R.c("com.lanlanex.mod.item.ShieldAmuletItem"),
                "getCharge",
                shield
            ) instanceof Number n ? n.intValue() : 0;

            // Clamped to 0..1, e.g. charge 250 gives 0.5, charge 600 gives 1.0 and a negative
            // charge gives 0.
            double ratio = Math.max(0.0D, Math.min(1.0D, charge / 500.0D));

            // The panel origin sits one block above the holder's position.
            Object origin = R.construct(
                "net.minecraft.world.phys.Vec3",
                R.d(holder, "getX"),
                R.d(holder, "getY") + 1.0D,
                R.d(holder, "getZ")
            );

            Object sourceEntity = R.call(source, "getEntity");

            double dx;
            double dy;
            double dz;

            // With an attacking entity the direction points from the origin to 0.9 above that
            // entity's position; without one it is the reverse of the holder's view vector.
            if (sourceEntity != null) {
                dx = R.d(sourceEntity, "getX") - ProjectileVisualFix.num(R.field(origin, "x"));
                dy = R.d(sourceEntity, "getY") + 0.9D - ProjectileVisualFix.num(R.field(origin, "y"));
                dz = R.d(sourceEntity, "getZ") - ProjectileVisualFix.num(R.field(origin, "z"));
            } else {
                Object look = R.call(holder, "getViewVector", 1.0F);
                dx = -ProjectileVisualFix.num(R.field(look, "x"));
                dy = -ProjectileVisualFix.num(R.field(look, "y"));
                dz = -ProjectileVisualFix.num(R.field(look, "z"));
            }

            double length = Math.sqrt(dx * dx + dy * dy + dz * dz);

            // A near-zero vector, such as an attacker at the origin point, falls back to +Z so the
            // division below never divides by zero.
            if (length < 0.001D) {
                dx = 0.0D;
                dy = 0.0D;
                dz = 1.0D;
                length = 1.0D;
            }

            dx /= length;
            dy /= length;
            dz /= length;

            // The tick falls back to 0 when getGameTime does not return a Number.
            long tick = R.call(level, "getGameTime") instanceof Number n ? n.longValue() : 0L;
            String owner = String.valueOf(R.call(holder, "getUUID"));
            // Example: a hit from straight above gives sector 8, so the key is the UUID followed
            // by ":8".
            String sectorKey = owner + ":" + sector(dx, dy, dz);
            Long lastSameSector = LAST_SECTOR_FLASH.get(sectorKey);

            // Example: last flash at tick 100, now 102, so 2 < 3 and the impact is dropped; at
            // tick 103 it passes.
            if (lastSameSector != null && tick - lastSameSector < SAME_SECTOR_COOLDOWN_TICKS) {
                return;
            }

            Deque<Long> queue = ACTIVE.computeIfAbsent(owner, key -> new ArrayDeque<>());

            // Each entry is the tick at which a panel expires.
            synchronized (queue) {
                // Expiry ticks at or before the current tick are removed from the front, freeing
                // those slots.
                while (!queue.isEmpty() && queue.peekFirst() <= tick) {
                    queue.removeFirst();
                }

                // A rejected impact returns before LAST_SECTOR_FLASH is written, so it does not
                // restart that sector's cooldown.
                if (queue.size() >= MAX_SIMULTANEOUS_PANELS) {
                    return;
                }

                queue.addLast(tick + PANEL_LIFETIME_TICKS);
            }

            LAST_SECTOR_FLASH.put(sectorKey, tick);

            // Example: ratio 0.7 gives index 1, 0.5 gives 4, and 0.33 or less gives 0.
            int colorIndex = ratio > 0.66D ? 1 : ratio > 0.33D ? 4 : 0;

            Object color = R.call(
                R.c("com.lanlanex.mod.effect.BeamManager"),
                "colorState",
                colorIndex
            );

            // Build an orthonormal basis (a, b) on the plane facing the impact direction.
            double refX = Math.abs(dy) < 0.88D ? 0.0D : 1.0D;
            // The world Y axis is the reference unless the direction is within |dy| 0.88 of
            // vertical; then the X axis is used so that the cross product below does not vanish.
            double refY = Math.abs(dy) < 0.88D ? 1.0D : 0.0D;
            double refZ = 0.0D;

            // a = ref × d, a vector lying in the panel plane.
            double ax = refY * dz - refZ * dy;
            double ay = refZ * dx - refX * dz;
            double az = refX * dy - refY * dx;

            double axisLength = Math.sqrt(ax * ax + ay * ay + az * az);

            if (axisLength < 0.001D) {
                ax = 1.0D;
                ay = 0.0D;
                az = 0.0D;
                axisLength = 1.0D;
            }

            ax /= axisLength;
            ay /= axisLength;
            az /= axisLength;

            // b = d × a; since d and a are perpendicular unit vectors, b is already unit length
            // and needs no normalising.
            double bx = dy * az - dz * ay;
            double by = dz * ax - dx * az;
            double bz = dx * ay - dy * ax;

            // The panel centre is pushed 0.64 along d, toward the hit source.
            double ox = ProjectileVisualFix.num(R.field(origin, "x")) + dx * 0.64D;
            double oy = ProjectileVisualFix.num(R.field(origin, "y")) + dy * 0.64D;
            double oz = ProjectileVisualFix.num(R.field(origin, "z")) + dz * 0.64D;

            // Cell spacing: hx = 0.15664 between columns and hy = 0.13552 between rows.
            double radius = 0.088D;
            double hx = radius * 1.78D;
            double hy = radius * 1.54D;

            int outerSegments = 8;
            int centerSegments = 3;
            int row;
            int column;

            // 3x3 grid of hexagons, odd rows shifted by half a cell.
            for (row = -1; row <= 1; row++) {
                for (column = -1; column <= 1; column++) {
                    // Rows -1 and 1 add half a cell to x and row 0 does not; e.g. row 1, column -1
                    // gives rawX = -0.5 * hx.
                    double rawX = (column + (row == 0 ? 0.0D : 0.5D)) * hx;
                    double rawY = row * hy;

                    double cx = ox + ax * rawX + bx * rawY;
                    double cy = oy + ay * rawX + by * rawY;
                    double cz = oz + az * rawX + bz * rawY;

                    double[] x = new double[6];
                    double[] y = new double[6];
                    double[] z = new double[6];

                    int point;

                    for (point = 0; point < 6; point++) {
                        // Vertices sit at 30°, 90°, …, 330° in the (a, b) plane, so one vertex
                        // points along b.
                        double angle = Math.PI / 6.0D + point * (Math.PI / 3.0D);

                        x[point] = cx + ax * Math.cos(angle) * radius + bx * Math.sin(angle) * radius;
                        y[point] = cy + ay * Math.cos(angle) * radius + by * Math.sin(angle) * radius;
                        z[point] = cz + az * Math.cos(angle) * radius + bz * Math.sin(angle) * radius;
                    }

                    // Each edge joins vertex i to i+1, with index 5 wrapping to 0; the edges are
                    // thinner (0.015) once the ratio exceeds 0.33.
                    for (point = 0; point < 6; point++) {
                        beam(
                            level,
                            vec(x[point], y[point], z[point]),
                            vec(x[(point + 1) % 6], y[(point + 1) % 6], z[(point + 1) % 6]),
                            color,
                            ratio <= 0.33D ? 0.021F : 0.015F,
                            outerSegments
                        );
                    }

                    // A short wide beam, 0.008 long along d, marks each cell centre.
                    beam(
                        level,
                        vec(cx - dx * 0.004D, cy - dy * 0.004D, cz - dz * 0.004D),
                        vec(cx + dx * 0.004D, cy + dy * 0.004D, cz + dz * 0.004D),
                        color,
                        0.082F,
                        centerSegments
                    );
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Has an empty body; calling it does nothing.
     */
    public static void noSpark(Object level, Object pos, Object fluid, long delay) {
    }

    /**
     * Vectors with y above 0.65 map to 8 and below -0.65 to 9; the rest map to the nearest 45°
     * step of atan2(z, x), wrapped into 0..7. Example: (0, 0, 1) gives π/2, which is sector 2;
     * (-1, 0, 0) gives π, which is sector 4.
     */
    private static int sector(double x, double y, double z) {
        if (y > 0.65D) {
            return 8;
        }

        if (y < -0.65D) {
            return 9;
        }

        int horizontal = (int) Math.round(Math.atan2(z, x) / (Math.PI / 4.0D));

        return Math.floorMod(horizontal, 8);
    }

    private static Object vec(double x, double y, double z) {
        return R.construct("net.minecraft.world.phys.Vec3", x, y, z);
    }

    /**
     * Forwards one beam to BeamManager.spawnBeam with the given width and segment count.
     */
    private static void beam(
        Object level,
        Object from,
        Object to,
        Object state,
        float width,
        int segments
    ) {
        R.callVoid(
            R.c("com.lanlanex.mod.effect.BeamManager"),
            "spawnBeam",
            level,
            from,
            to,
            state,
            width,
            segments
        );
    }
}
