/*
 * Passes an item-use context straight to markerUseOn and returns its result.
 */
package com.lanlanex.mod.megafix;

public final class FieldMarkerFix {
    private static final int MAX_POSITIONS = 512;
    private FieldMarkerFix() {}
    public static Object useOn(Object context) {
        return FinalGameplayFix.markerUseOn(context);
    }
    private static String coords(Object pos) { return R.i(pos,"getX")+", "+R.i(pos,"getY")+", "+R.i(pos,"getZ"); }
}
