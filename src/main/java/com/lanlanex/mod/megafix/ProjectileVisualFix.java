/*
 * Draws short-lived beam effects for projectiles through BeamManager.spawnBeam, with all access
 * done by reflection through R. drawLaser stacks several coloured beams along the projectile's
 * motion: a pulsing core, two inner layers and a two-piece tail. impact draws six spokes
 * perpendicular to a hit direction, plus a cyan streak along that direction. Any exception
 * silently skips the rest of the effect.
 */
package com.lanlanex.mod.megafix;

public final class ProjectileVisualFix {
    private ProjectileVisualFix() {
    }

    public static void drawLaser(Object projectile) {
        try {
            Object level = R.field(projectile, "level");
            if (level == null) return;
            double x = num(R.field(projectile, "")), y = num(R.field(projectile, "")), z = num(R.field(projectile, ""));
            double dx = num(R.field(projectile, "")), dy = num(R.field(projectile, "")), dz = num(R.field(projectile, ""));
            double length = Math.sqrt(dx * dx + dy * dy + dz * dz);
            // Nothing is drawn when the motion vector's length is below 1e-4, because there would
            // be no direction to normalise.
            if (length < 1.0E-4) return;
            double nx = dx / length, ny = dy / length, nz = dz / length;
            Object state = R.field(projectile, "state");
            Object cyan = R.call(R.classForName("com.lanlanex.mod.effect.BeamManager"), "colorState", 0);
            Object blue = R.call(R.classForName("com.lanlanex.mod.effect.BeamManager"), "colorState", 5);
            // A projectile without a numeric width uses 0.22, so the core width is max(0.28,
            // 0.341) = 0.341 plus the pulse.
            float width = R.field(projectile, "width") instanceof Number n ? n.floatValue() : 0.22f;
            double travel = num(R.field(projectile, "travel"));
            // The pulse varies from 0 to 0.03 with travel. Example: travel 0 gives 0.015.
            float pulse = (float)(0.03 * (0.5 + 0.5 * Math.sin(travel * 1.7)));
            Object head = vec3(x + nx * 0.72, y + ny * 0.72, z + nz * 0.72);
            Object tail = vec3(x - nx * 1.72, y - ny * 1.72, z - nz * 1.72);
            Object midOuter = vec3(x - nx * 1.16, y - ny * 1.16, z - nz * 1.16);
            Object midInner = vec3(x - nx * 0.64, y - ny * 0.64, z - nz * 0.64);
            // The core runs from 1.72 behind to 0.72 ahead. Each inner layer is narrower and
            // starts closer to the head, so the layers taper toward the front.
            beam(level, tail, head, state, Math.max(0.28f, width * 1.55f) + pulse, 2);
            beam(level, midOuter, head, cyan, Math.max(0.15f, width * 0.86f), 2);
            beam(level, midInner, head, blue, Math.max(0.075f, width * 0.42f), 2);
            Object tailGlow = vec3(x - nx * 2.08, y - ny * 2.08, z - nz * 2.08);
            Object tailTip = vec3(x - nx * 2.38, y - ny * 2.38, z - nz * 2.38);
            beam(level, tailGlow, tail, state, Math.max(0.16f, width * 0.85f), 2);
            beam(level, tailTip, tailGlow, cyan, Math.max(0.07f, width * 0.38f), 2);
        } catch (Throwable ignored) {
        }
    }

    public static void impact(Object level, Object position, Object direction, Object color) {
        try {
            double x = num(R.field(position, "")), y = num(R.field(position, "")), z = num(R.field(position, ""));
            double dx = num(R.field(direction, "")), dy = num(R.field(direction, "")), dz = num(R.field(direction, ""));
            double length = Math.sqrt(dx * dx + dy * dy + dz * dz);
            // A zero direction falls back to straight up.
            if (length < 1.0E-4) {
                dx = 0.0;
                dy = 1.0;
                dz = 0.0;
                length = 1.0;
            }
            dx /= length;
            dy /= length;
            dz /= length;
            // The helper axis is z, or x when the direction is nearly vertical, so it is never
            // nearly parallel to the direction.
            double helperX = Math.abs(dy) < 0.9 ? 0.0 : 1.0;
            double helperZ = Math.abs(dy) < 0.9 ? 1.0 : 0.0;
            // t is built so that its dot product with the direction cancels to zero, and b = d × t
            // completes the frame. Example: d = (1, 0, 0) gives t = (0, 0, -1) and b = (0, 1, 0).
            double tx = helperZ * dz;
            double ty = -helperX * dz;
            double tz = helperX * dy - helperZ * dx;
            double tl = Math.sqrt(tx * tx + ty * ty + tz * tz);
            if (tl < 1.0E-4) {
                tx = 1.0;
                ty = 0.0;
                tz = 0.0;
                tl = 1.0;
            }
            tx /= tl;
            ty /= tl;
            tz /= tl;
            double bx = dy * tz - dz * ty, by = dz * tx - dx * tz, bz = dx * ty - dy * tx;
            Object cyan = R.call(R.classForName("com.lanlanex.mod.effect.BeamManager"), "colorState", 0);
            Object flash = vec3(x, y, z);
            // Six spokes 60° apart, each 0.48 long, in the plane spanned by t and b.
            for (int i = 0; i < 6; i++) {
                double a = Math.PI * 2.0 * i / 6.0;
                double ox = (tx * Math.cos(a) + bx * Math.sin(a)) * 0.48;
                double oy = (ty * Math.cos(a) + by * Math.sin(a)) * 0.48;
                double oz = (tz * Math.cos(a) + bz * Math.sin(a)) * 0.48;
                beam(level, flash, vec3(x + ox, y + oy, z + oz), color, 0.07f, 4);
            }
            beam(level, vec3(x - dx * 0.28, y - dy * 0.28, z - dz * 0.28), vec3(x + dx * 0.38, y + dy * 0.38, z + dz * 0.38), cyan, 0.13f, 4);
        } catch (Throwable ignored) {
        }
    }

    private static void beam(Object level, Object a, Object b, Object color, float width, int steps) {
        // A null colour skips the beam, so a missing state or colorState result removes only that
        // layer.
        if (color != null) {
            R.callVoid(R.classForName("com.lanlanex.mod.effect.BeamManager"), "spawnBeam", level, a, b, color, width, steps);
        }
    }

    private static Object vec3(double x, double y, double z) {
        return R.construct("net.minecraft.world.phys.Vec3", x, y, z);
    }

    /**
     * Values that are not numbers, including null, become 0.
     */
    static double num(Object value) {
        return value instanceof Number ? ((Number) value).doubleValue() : 0.0;
    }

}
