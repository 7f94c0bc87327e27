/*
 * Forwards gravity beam drawing and clearing, per key or per player, to BeamVisuals with every
 * argument unchanged.
 */
package com.lanlanex.mod.megafix;

import com.lanlanex.mod.tech.BeamVisuals;

public final class GravityVisualFix {
    private GravityVisualFix() {}

    /**
     * The same key string identifies the beam for a later clear(key). The origin, endpoints a and
     * b, width and colour pass straight through.
     */
    public static void draw(Object level, String key, Object origin, Object a, Object b, float width, int color) {
        BeamVisuals.gravity(level, key, origin, a, b, width, color);
    }

    /**
     * Clears by player instead of by key.
     */
    public static void clearPlayer(Object player) {
        BeamVisuals.clearPlayer(player);
    }

    public static void clear(String key) {
        BeamVisuals.clear(key);
    }

    private static void clearOne(String key) {
        R.callVoid(R.c("com.lanlanex.mod.effect.BeamManager"), "clearTracked", key);
    }

    private static void tracked(Object level, String key, Object start, Object end, Object color, float width, int ticks) {
        if (color == null) return;
        R.callVoid(R.c("com.lanlanex.mod.effect.BeamManager"), "spawnTrackedBeam", level, key, start, end, color, width, ticks);
    }

    private static Object vec(double x, double y, double z) {
        return R.construct("net.minecraft.world.phys.Vec3", x, y, z);
    }

    private static double n(Object object, String field) {
        return ProjectileVisualFix.num(R.field(object, field));
    }
}
