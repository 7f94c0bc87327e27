/*
 * Drives LaserFix bolts: tick copies LaserFix's BOLTS list and passes each bolt to its step
 * method, and draw forwards to ProjectileVisualFix.drawLaser.
 */
package com.lanlanex.mod.megafix;

import java.util.ArrayList;
import java.util.List;

public final class LaserRuntimeFix {
    private LaserRuntimeFix() {}

    public static void tick(Object event) {
        try {
            Class<?> fix = R.c("com.lanlanex.mod.megafix.LaserFix");
            Object raw = R.field(fix, "BOLTS");
            if (!(raw instanceof List<?> bolts)) return;
            // The copy keeps iteration stable when step removes bolts. One throw skips the
            // remaining bolts for that tick.
            for (Object bolt : new ArrayList<>(bolts)) {
                R.callVoid(fix, "step", bolt);
            }
        } catch (Throwable ignored) {}
    }

    public static void draw(Object bolt) {
        try {
            ProjectileVisualFix.drawLaser(bolt);
        } catch (Throwable ignored) {}
    }
}
