/*
 * Sets cloakMode on an energy field block entity, rebuilds the field if it is active, marks it
 * changed and, when level, position and state all resolve, sends a block update with flag 3; any
 * failure is swallowed.
 */
package com.lanlanex.mod.megafix;

/** Toggles a generator's cloak mode and pushes a block update. */
public final class GeneratorCloakFix {
    private GeneratorCloakFix() {}

    public static void set(Object energyField, boolean cloaked) {
        try {
            R.setField(energyField, cloaked, "cloakMode");
            if (Boolean.TRUE.equals(R.call(energyField, "isActive"))) R.callVoid(energyField, "rebuildField");
            R.callVoid(energyField, "setChanged");
            Object level = R.call(energyField, "getLevel");
            Object pos = R.call(energyField, "getBlockPos");
            Object state = R.call(energyField, "getBlockState");
            if (level != null && pos != null && state != null) R.callVoid(level, "sendBlockUpdated", pos, state, state, 3);
        } catch (Throwable ignored) {}
    }
}
