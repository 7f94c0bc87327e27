/*
 * Applies upgrade modules to an energy field generator when a sneaking player right-clicks it on
 * the server, and turns the stored upgrade levels into the generator's radius, passive energy,
 * generation speed and repair values. The levels are an int array from GeneratorModuleFix's levels
 * method: indexes 0 to 3 count radius, energy, speed and repair upgrades, and index 4 holds the
 * field colour. onRightClick raises one entry and passes the array to saveLevels. tick,
 * generationSpeed and effectiveRadius reread the array on every call. onRightClick and tick
 * swallow any exception.
 */
package com.lanlanex.mod.megafix;

public final class GeneratorUpgradeFix {
    private GeneratorUpgradeFix() {}

    public static void onRightClick(Object event) {
        try {
            Object level = R.call(event, "getLevel");
            // Only server levels are handled. The match is on the exact class name, so a subclass
            // would not pass.
            if (level == null || !"net.minecraft.server.level.ServerLevel".equals(level.getClass().getName())) return;
            Object player = R.call(event, "getEntity");
            Object shift = R.call(R.c("com.lanlanex.mod.item.ModuleSupport"), "isShift", player);
            // A non-Boolean result counts as not sneaking.
            if (!(shift instanceof Boolean b) || !b) return;

            Object pos = R.call(event, "getPos");
            Object state = R.call(level, "getBlockState", pos);
            Object generator = R.call(R.statField("com.lanlanex.mod.block.ModBlocks", "ENERGY_FIELD_GENERATOR"), "get");
            var isGenerator = R.call(state, "is", generator);
            if (!(isGenerator instanceof Boolean g) || !g) return;

            Object hand = R.call(event, "getHand");
            Object stack = R.call(player, "getItemInHand", hand);
            Object item = R.call(stack, "getItem");
            Class<?> moduleFix = R.c("com.lanlanex.mod.megafix.GeneratorModuleFix");
            // A non-numeric module type becomes -1, so an item that is not a module leaves at the
            // next line.
            int type = R.call(moduleFix, "moduleType", item) instanceof Number n ? n.intValue() : -1;
            if (type < 0) return;

            Object be = R.call(level, "getBlockEntity", pos);
            if (be == null || !be.getClass().getName().equals("com.lanlanex.mod.blockentity.EnergyFieldBlockEntity")) return;
            // At least five entries are needed because index 4 is written for the colour module.
            if (!(R.call(moduleFix, "levels", level, pos, be) instanceof int[] cur) || cur.length < 5) return;
            // Each of the levels 0 to 3 is capped at 3.
            int[] max = {3, 3, 3, 3};
            // Type 4 is the colour module. It writes the chromatic colour to the array and to the
            // entity, and it has no cap.
            if (type == 4) {
                cur[4] = ChromaticFieldFix.CHROMATIC;
                R.callVoid(be, "setFieldColor", ChromaticFieldFix.CHROMATIC);
                R.msg(player, "", true);
            } else {
                // At the cap the module is kept: the player sees the current level, the event goes
                // to cancel, and nothing is saved.
                if (cur[type] >= max[type]) {
                    R.msg(player, "" + description(type, cur[type]) + "", true);
                    R.call(moduleFix, "cancel", event);
                    return;
                }
                cur[type]++;
                R.msg(player, "" + description(type, cur[type]) + "", true);
            }
            R.call(moduleFix, "saveLevels", level, pos, be, cur);
            boolean active = R.b(be, "isActive");
            // Only radius (type 0) and colour (type 4) trigger a rebuild, and only while the
            // generator is active. The other levels are read live by tick and generationSpeed.
            if (active && (type == 0 || type == 4)) R.callVoid(be, "rebuildField");
            Object abilities = R.call(player, "getAbilities");
            // Creative players, detected by the instabuild ability flag, keep the module item.
            boolean creative = R.field(abilities, "instabuild") instanceof Boolean cb && cb;
            if (!creative) R.callVoid(stack, "shrink", 1);
            R.call(moduleFix, "cancel", event);
        } catch (Throwable ignored) {}
    }

    /**
     * Adds passive energy once every 20 game ticks, only while the generator is active and the
     * energy level is above 0.
     */
    public static void tick(Object level, Object pos, Object blockEntity) {
        try {
            int[] levels = levels(blockEntity);
            if (levels == null) return;
            long gt = ((Number) R.call(level, "getGameTime")).longValue();
            if (R.b(blockEntity, "isActive") && levels[1] > 0 && gt % 20L == 0L) {
                // Adds 3 per energy level, at most 9, and caps the total at 72000. For example,
                // level 2 with 1000 stored becomes 1006.
                R.setField(blockEntity, Math.min(72000, R.i(blockEntity, "getEnergyStored") + Math.min(9, Math.max(0, levels[1]) * 3)), "energyStored");
                R.callVoid(blockEntity, "setChanged");
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Speed is 4 plus 4 per speed level, with the level clamped to 0..3 and a missing array
     * counting as 0. Level 2 gives 12 and level 3 gives 16.
     */
    public static int generationSpeed(Object blockEntity) {
        int[] levels = levels(blockEntity);
        return Math.min(16, 4 + (levels == null ? 0 : Math.max(0, Math.min(3, levels[2]))) * 4);
    }

    public static int repairBatch(Object blockEntity) {
        return FieldRepairFix.repairBatchSize(blockEntity);
    }

    /**
     * Adds 8 blocks per radius level, clamped to 0..3, to the base radius and caps the result at
     * 64. Base 20 at level 2 gives 36, and base 40 at level 3 is held to 64.
     */
    public static int effectiveRadius(Object blockEntity) {
        int base = R.i(blockEntity, "getFieldRadius");
        int[] levels = levels(blockEntity);
        return Math.min(64, base + (levels == null ? 0 : Math.max(0, Math.min(3, levels[0]))) * 8);
    }

    /**
     * Returns null when the lookup throws or gives no int[]. Callers then skip work or add no
     * bonus.
     */
    private static int[] levels(Object blockEntity) {
        try {
            Object level = R.call(blockEntity, "getLevel");
            Object pos = R.call(blockEntity, "getBlockPos");
            Object limits = R.call(R.c("com.lanlanex.mod.megafix.GeneratorModuleFix"), "levels", level, pos, blockEntity);
            return limits instanceof int[] values ? values : null;
        } catch (Throwable t) { return null; }
    }

    /**
     * The number in each message follows the matching effect: 8 blocks per radius level, 3 energy
     * per energy level, 4 plus 4 per speed level, and repairLabel for repair.
     */
    private static String description(int type, int level) {
        return switch (type) {
            case 0 -> "" + roman(level) + "" + (8 * level) + "";
            case 1 -> "" + roman(level) + "" + (3 * level) + "";
            case 2 -> "" + roman(level) + "" + (4 + 4 * level) + "";
            case 3 -> "" + roman(level) + "" + repairLabel(level) + "";
            default -> "";
        };
    }

    /**
     * Levels 1 to 3 give 128, 256 and 512, and any other level gives 32.
     */
    private static int repairLabel(int level) {
        return switch (level) { case 1 -> 128; case 2 -> 256; case 3 -> 512; default -> 32; };
    }

    private static String roman(int level) {
        return switch (level) { case 1 -> ""; case 2 -> "II"; case 3 -> "III"; default -> String.valueOf(level); };
    }
}
