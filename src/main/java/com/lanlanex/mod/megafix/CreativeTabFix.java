/*
 * Adds the mod's items to a creative tab output in a fixed order: generator, lever, EMP emitter,
 * marker, amulet, tablet, laser gun, gravity gun, three fluid buckets, then five modules.
 * ModBlocks fields are holders unwrapped with get, while FeatureRegistry fields are accepted as
 * they are. A null item is skipped, but a thrown failure ends the fill, so every later entry is
 * left out.
 */
package com.lanlanex.mod.megafix;

public final class CreativeTabFix {
  private CreativeTabFix() {}

  public static void fill(Object context, Object output) {
    try {
      add(output, "com.lanlanex.mod.block.ModBlocks", "ENERGY_FIELD_GENERATOR_ITEM");
      add(output, "com.lanlanex.mod.block.ModBlocks", "ENERGY_LEVER_ITEM");
      addDirect(output, "com.lanlanex.mod.feature.FeatureRegistry", "EMP_EMITTER");
      add(output, "com.lanlanex.mod.block.ModBlocks", "FIELD_MARKER");
      add(output, "com.lanlanex.mod.block.ModBlocks", "SHIELD_AMULET");
      add(output, "com.lanlanex.mod.block.ModBlocks", "ENERGY_TABLET");
      add(output, "com.lanlanex.mod.block.ModBlocks", "LASER_GUN");
      addDirect(output, "com.lanlanex.mod.feature.FeatureRegistry", "GRAVITY_GUN");
      add(output, "com.lanlanex.mod.block.ModBlocks", "ENERGY_FLUID_LOW_BUCKET");
      add(output, "com.lanlanex.mod.block.ModBlocks", "ENERGY_FLUID_MED_BUCKET");
      add(output, "com.lanlanex.mod.block.ModBlocks", "ENERGY_FLUID_HIGH_BUCKET");
      addDirect(output, "com.lanlanex.mod.feature.FeatureRegistry", "RANGE_MODULE");
      addDirect(output, "com.lanlanex.mod.feature.FeatureRegistry", "POWER_MODULE");
      addDirect(output, "com.lanlanex.mod.feature.FeatureRegistry", "COOLING_MODULE");
      addDirect(output, "com.lanlanex.mod.feature.FeatureRegistry", "RECOVERY_MODULE");
      addDirect(output, "com.lanlanex.mod.feature.FeatureRegistry", "COLOR_MODULE");
    } catch (Throwable ignored) {}
  }
  /**
   * Used for registry holder fields, where get supplies the item.
   */
  private static void add(Object output, String owner, String field) {
    Object supplier = R.statField(owner, field), item = R.call(supplier, "get");
    if (item != null) R.callVoid(output, "accept", item);
  }
  /**
   * Used for fields that already hold the item object itself.
   */
  private static void addDirect(Object output, String owner, String field) {
    Object item = R.statField(owner, field);
    if (item != null) R.callVoid(output, "accept", item);
  }
}
