/*
 * Handles block right-click and block-break events for the mod's energy and generator blocks,
 * resolving everything by reflection. rightClick reports cable status, or passes relays,
 * transformers, capacitors and coal generators to MegaFixHooks.openBlock with a tab name. In both
 * cases it then cancels the event. breakBlock hands coal generators to CoalGeneratorFix.dropAll.
 * Both methods swallow any throwable, so a failed lookup leaves the event as it was.
 */
package com.lanlanex.mod.megafix;

public final class TechBlockHooks {
    private TechBlockHooks() {}

    public static void rightClick(Object event) {
        try {
            Object level = R.call(event, "getLevel");
            Object pos = R.call(event, "getPos");
            Object player = R.call(event, "getEntity");
            // Acts only on the server side, and on the client the event is neither handled nor
            // cancelled.
            if (MegaFixHooks.isClient(level)) return;
            Object block = R.call(R.call(level, "getBlockState", pos), "getBlock");
            Class<?> feature = R.c("com.lanlanex.mod.feature.FeatureRegistry");
            // Blocks are matched by reference against the registry's static fields.
            if (block == R.field(feature, "ENERGY_CABLE")) {
                R.msg(player, "\ue000050\ue001" + EnergyGridFix.status(level, pos) + "\ue002", true);
                cancel(event);
                return;
            }
            String tab = null;
            if (block == R.field(feature, "ENERGY_RELAY")) tab = "relay";
            else if (block == R.field(feature, "ENERGY_TRANSFORMER")) tab = "transformer";
            else if (block == R.field(feature, "ENERGY_CAPACITOR")) tab = "capacitor";
            else if (block == R.field(feature, "COAL_GENERATOR")) {
                tab = "coal";
                // Coal generators are also passed to CoalGeneratorFix.track before they are
                // opened.
                CoalGeneratorFix.track(level, pos);
            }
            // A block matching none of the fields leaves the event uncancelled.
            if (tab != null) {
                MegaFixHooks.openBlock(level, pos, player, tab);
                cancel(event);
            }
        } catch (Throwable ignored) {
        }
    }

    public static void breakBlock(Object event) {
        try {
            Object level = R.call(event, "getLevel");
            Object pos = R.call(event, "getPos");
            Object block = R.call(R.call(event, "getState"), "getBlock");
            // Only coal generators get extra handling when broken, and the break itself is not
            // cancelled.
            if (block == R.statField("com.lanlanex.mod.feature.FeatureRegistry", "COAL_GENERATOR"))
                CoalGeneratorFix.dropAll(level, pos);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Block use is set to FALSE only when that result constant resolves.
     */
    private static void cancel(Object event) {
        R.callVoid(event, "setCanceled", true);
        Object deny = R.statField("net.neoforged.neoforge.common.util.TriState", "FALSE");
        if (deny != null) R.callVoid(event, "setUseBlock", deny);
    }
}
