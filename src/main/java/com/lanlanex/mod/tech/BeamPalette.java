/*
 * Six-entry beam colour palette indexed 0 to 5. Each index lookup first folds the index with
 * floorMod, so any int is accepted. It maps indices to translation keys, glass block names, RGB
 * floats and packed ARGB, and maps material names or item data back to an index.
 */
package com.lanlanex.mod.tech;

import java.util.Locale;

public final class BeamPalette {
    private BeamPalette() {
    }

    public static final int COUNT = 6;
    private static final String[] NAMES = {"red", "cyan", "green", "purple", "amber", "white"};
    /**
     * Parallel to NAMES by index; amber uses yellow glass.
     */
    private static final String[] BLOCKS = {"RED_STAINED_GLASS", "CYAN_STAINED_GLASS", "GREEN_STAINED_GLASS", "PURPLE_STAINED_GLASS", "YELLOW_STAINED_GLASS", "WHITE_STAINED_GLASS"};

    public static int normalize(int color) {
        // floorMod keeps negatives in range: -1 becomes 5 and 7 becomes 1.
        return Math.floorMod(color, COUNT);
    }

    public static String nameKey(int color) {
        return "text.energyfield.beam_color_" + NAMES[normalize(color)];
    }

    public static String taggedName(int color) {
        // Wraps the palette name in two fixed private-use characters instead of building a
        // translation key.
        return "\uE000beam_color_" + NAMES[normalize(color)] + "\uE002";
    }

    public static Object state(int color) {
        return BeamVisuals.state(BLOCKS[normalize(color)]);
    }

    public static int itemColor(Object stack) {
        // A null or empty stack reads as colour 0; otherwise the stack's raw BeamColor value is
        // fetched through ModuleSupport and folded into range.
        if (stack == null || TechAccess.yes(TechAccess.call(stack, "isEmpty"))) return 0;
        return normalize(TechAccess.integer(TechAccess.call(TechAccess.type("com.lanlanex.mod.item.ModuleSupport"), "raw", stack, "BeamColor")));
    }

    public static int material(Object source) {
        String id = String.valueOf(source).toLowerCase(Locale.ROOT);
        // Checks run in order and the first matching substring wins. Cyan has no check and is the
        // fallback 1 for anything unmatched, including null, which String.valueOf turns into the
        // text null.
        if (id.contains("red")) return 0;
        if (id.contains("green") || id.contains("lime")) return 2;
        if (id.contains("purple")) return 3;
        if (id.contains("yellow") || id.contains("orange")) return 4;
        if (id.contains("white")) return 5;
        return 1;
    }

    public static float[] rgb(int color) {
        return switch (normalize(color)) {
            case 0 -> new float[]{1.0F, 0.09F, 0.16F};
            case 1 -> new float[]{0.08F, 0.72F, 1.0F};
            case 2 -> new float[]{0.12F, 1.0F, 0.36F};
            case 3 -> new float[]{0.70F, 0.24F, 1.0F};
            case 4 -> new float[]{1.0F, 0.55F, 0.09F};
            default -> new float[]{0.72F, 0.90F, 1.0F};
        };
    }

    public static int swatch(int color) {
        float[] c = rgb(color);
        // Shifts bind before the ORs, so this packs opaque ARGB. For red, 1.0 becomes 255,
        // 0.09*255=22.95 rounds to 23 and 0.16*255=40.8 rounds to 41, giving 0xFFFF1729.
        return 0xFF000000 | Math.round(c[0] * 255) << 16 | Math.round(c[1] * 255) << 8 | Math.round(c[2] * 255);
    }
}
