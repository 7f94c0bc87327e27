/*
 * Declares three static entry points, and each has an empty body, so calling any of them does
 * nothing.
 */
package com.lanlanex.mod.megafix;

public final class OblecatMenuFix {
    private OblecatMenuFix() {
    }

    public static synchronized void register() {
    }

    public static void init(Object screen) {
    }

    public static void render(Object screen) {
    }
}
