/*
 * Places a display at the start point, rotates its local +Y axis onto the direction toward the end
 * point, and scales Y to the distance and X and Z to the width. The result is a block stretched
 * along the segment. The display is also given full brightness, no shadow and a bounding size
 * large enough to cover the whole beam.
 */
package com.lanlanex.mod.megafix;

/** Configures a block display entity as a beam stretched between two points. */
public final class BeamFix {
    private BeamFix() {}

    public static void apply(Object display, Object ignored, Object from, Object to, Object state, float width, int interpolation) {
        if (display == null || from == null || to == null || state == null) return;
        try {
            double fx = num(from, ""), fy = num(from, ""), fz = num(from, "");
            double tx = num(to, ""), ty = num(to, ""), tz = num(to, "");
            double dx = tx - fx, dy = ty - fy, dz = tz - fz;
            double length = Math.sqrt(dx * dx + dy * dy + dz * dz);
            // The minimum length keeps the normalisation below from dividing by zero; coincident
            // points give a beam 0.001 long.
            if (length < 0.001D) length = 0.001D;
            R.callVoid(display, "setPos", fx, fy, fz);
            R.callVoid(display, "setNoGravity", true);
            R.callVoid(display, "setBlockState", state);
            Object translation = R.construct("org.joml.Vector3f", 0F, 0F, 0F);
            Object left = R.construct("org.joml.Quaternionf");
            // Builds the rotation that turns the unit +Y axis onto the normalised direction.
            R.call(left, "rotationTo", 0F, 1F, 0F,
                    (float) (dx / length), (float) (dy / length), (float) (dz / length));
            // Width never drops below 0.018, even when zero or negative is passed.
            float w = Math.max(0.018F, width);
            Object scale = R.construct("org.joml.Vector3f", w, (float) length, w);
            Object right = R.construct("org.joml.Quaternionf");
            Object transformation = R.construct("com.mojang.math.Transformation", translation, left, scale, right);
            if (transformation != null) R.callVoid(display, "setTransformation", transformation);
            R.callVoid(display, "setInterpolationDuration", Math.max(1, interpolation));
            R.callVoid(display, "setViewRange", 128F);
            R.callVoid(display, "setShadowRadius", 0F);
            R.callVoid(display, "setShadowStrength", 0F);
            // Bounding width and height are the length plus 2, clamped to 2..256; a length of 10
            // gives 12, and a length of 300 gives 256.
            float envelope = (float) Math.min(256.0D, Math.max(2.0D, length + 2.0D));
            R.callVoid(display, "setWidth", envelope);
            R.callVoid(display, "setHeight", envelope);
            // Block and sky light are both forced to 15, so the beam renders at full brightness
            // whatever the surrounding light.
            Object brightness = R.construct("net.minecraft.util.Brightness", 15, 15);
            if (brightness != null) R.callVoid(display, "setBrightnessOverride", brightness);
        } catch (Throwable e) {
        }
    }

    private static double num(Object vec, String field) {
        Object value = R.field(vec, field);
        return value instanceof Number n ? n.doubleValue() : 0D;
    }
}
