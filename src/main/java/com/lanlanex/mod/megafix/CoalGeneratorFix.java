/*
 * Runs coal generators whose fuel and output cells exist as physical item displays at the block,
 * each found by a string tag. A static map keyed by dimension and coordinates holds each
 * generator's burn and progress counters. track adds an entry, and untrack, dropAll and any tick
 * on a block that is no longer a generator remove it. Opening the menu copies the two fuel
 * displays into container slots 0 and 1 and empties slots 2 and 3, and syncFuel mirrors slots 0
 * and 1 back to the displays. Each server tick walks a snapshot of the map. A generator with a
 * free output slot burns one coal or charcoal for 1600 ticks and places a low energy fluid bucket
 * every 80 ticks in the first of four free capacitor slots.
 */
package com.lanlanex.mod.megafix;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class CoalGeneratorFix {
  /**
   * Keyed by key(), so the same coordinates in different dimensions get separate entries; the
   * concurrent map tolerates access from menu hooks and the tick loop.
   */
  private static final Map<String, GeneratorState> GEN = new ConcurrentHashMap<>();
  /**
   * burn is the ticks left on the current fuel item, and progress is the ticks counted toward the
   * next cell, from 0 to 79.
   */
  private static final class GeneratorState { final Object level, pos; int burn, progress; GeneratorState(Object l, Object p) { level=l; pos=p; } }
  private CoalGeneratorFix() {}

  /**
   * computeIfAbsent keeps an existing entry, so repeated calls from menus and ticks never reset
   * the counters.
   */
  public static void track(Object level, Object pos) { if (level != null && pos != null) GEN.computeIfAbsent(key(level, pos), k -> new GeneratorState(level, pos)); }
  public static void untrack(Object level, Object pos) { GEN.remove(key(level, pos)); }

  public static void loadFuel(Object menu, TechMenuHooks.Ctx ctx) {
    track(ctx.level, ctx.pos);
    Object container = TechMenuHooks.container(menu);
    if (container == null) return;
    // copyItem returns the display's own stack when copy yields null, and an absent display gives
    // the EMPTY stack.
    for (int i = 0; i < 2; i++) R.callVoid(container, "setItem", i, copyItem(find(ctx.level, ctx.pos, fuelTag(ctx.pos, i))));
    for (int i = 2; i < 4; i++) R.callVoid(container, "setItem", i, R.statField("net.minecraft.world.item.ItemStack", "EMPTY"));
  }

  public static void syncFuel(Object menu, TechMenuHooks.Ctx ctx) {
    track(ctx.level, ctx.pos);
    Object container = TechMenuHooks.container(menu);
    if (container == null) return;
    for (int i = 0; i < 2; i++) sync(ctx.level, ctx.pos, i, R.call(container, "getItem", i));
  }

  public static void tick(Object server) {
    // Iterating a copy of the values lets untrack remove entries inside the loop.
    for (GeneratorState g : new ArrayList<>(GEN.values())) {
      if (!isGenerator(g.level, g.pos)) { untrack(g.level, g.pos); continue; }
      tickAt(g.level, g.pos);
    }
  }

  public static void tickAt(Object level, Object pos) {
    track(level, pos);
    GeneratorState g = GEN.get(key(level, pos));
    if (g == null || !isGenerator(level, pos)) { untrack(level, pos); return; }
    // EMP suppression pauses the generator without resetting burn or progress.
    if (Boolean.TRUE.equals(R.call(R.c("com.lanlanex.mod.feature.EMPManager"), "isSuppressed", level, pos))) return;
    // When all four output slots are filled, the counters freeze and no fuel is taken.
    if (!hasOutputSpace(g)) return;
    if (g.burn <= 0) g.burn = takeFuel(g);
    // With no fuel the partial progress is lost and starts again from 0.
    if (g.burn <= 0) { g.progress = 0; return; }
    g.burn--;
    // Worked numbers: one coal gives 1600 burn ticks, and a cell comes every 80 ticks, so one coal
    // makes at most 20 cells, but only while output space remains.
    if (++g.progress >= 80) { g.progress = 0; spawnCell(g); }
  }

  private static boolean hasOutputSpace(GeneratorState g) {
    for (int i = 0; i < 4; i++) if (find(g.level, g.pos, capTag(g.pos, i)) == null) return true;
    return false;
  }

  /**
   * Slots fill in order 0 to 3 on a two by two grid: the column is i % 2 and the row is i / 2, so
   * slot 3 sits at x 0.72 and y 0.82.
   */
  private static void spawnCell(GeneratorState g) {
    for (int i = 0; i < 4; i++) {
      String tag = capTag(g.pos, i);
      if (find(g.level, g.pos, tag) != null) continue;
      Object bucket = R.call(R.statField("com.lanlanex.mod.block.ModBlocks", "ENERGY_FLUID_LOW_BUCKET"), "get");
      Object stack = R.construct("net.minecraft.world.item.ItemStack", bucket);
      R.call(R.c("com.lanlanex.mod.feature.PhysicalItemDisplayStorage"), "spawn", g.level, g.pos, stack, tag, 0.28 + (i % 2) * 0.44, 0.48 + (i / 2) * 0.34, 0.50, 0.50f);
      return;
    }
  }

  /**
   * Slot 0 is tried before slot 1, and items match by registry path alone. One item is removed,
   * the display is discarded when that empties it and updated otherwise, and the open menu is told
   * through reloadFuel.
   */
  private static int takeFuel(GeneratorState g) {
    for (int i = 0; i < 2; i++) {
      Object display = find(g.level, g.pos, fuelTag(g.pos, i));
      Object stack = item(display);
      String id = R.registryPath(R.call(stack, "getItem"));
      if (!id.equals("coal") && !id.equals("charcoal")) continue;
      R.callVoid(stack, "shrink", 1);
      if (R.b(stack, "isEmpty")) R.callVoid(R.c("com.lanlanex.mod.feature.PhysicalItemDisplayStorage"), "discard", display);
      else R.callVoid(R.c("com.lanlanex.mod.feature.PhysicalItemDisplayStorage"), "setItem", display, stack);
      TechMenuHooks.reloadFuel(g.level, g.pos, i, stack);
      return 1600;
    }
    return 0;
  }

  private static void sync(Object level, Object pos, int i, Object stack) {
    String tag = fuelTag(pos, i);
    Object existing = find(level, pos, tag);
    // A null or empty slot removes the matching display, if there is one.
    if (stack == null || R.b(stack, "isEmpty")) {
      if (existing != null) R.callVoid(R.c("com.lanlanex.mod.feature.PhysicalItemDisplayStorage"), "discard", existing);
      return;
    }
    String id = R.registryPath(R.call(stack, "getItem"));
    // Non-fuel items in the slot leave any existing display as it was.
    if (!id.equals("coal") && !id.equals("charcoal")) return;
    Object copy = R.call(stack, "copy");
    // Fuel displays sit high on the block, at y 0.88, with x at 0.38 for slot 0 and 0.62 for slot
    // 1.
    if (existing == null) R.call(R.c("com.lanlanex.mod.feature.PhysicalItemDisplayStorage"), "spawn", level, pos, copy, tag, 0.38 + i * 0.24, 0.88, 0.50, 0.55f);
    else R.callVoid(R.c("com.lanlanex.mod.feature.PhysicalItemDisplayStorage"), "setItem", existing, copy);
  }

  public static String status(Object level, Object pos) {
    GeneratorState g = GEN.get(key(level, pos));
    // Untracked generators report zero burn and progress, but the cells are still counted from the
    // displays.
    int burn = g == null ? 0 : g.burn, progress = g == null ? 0 : g.progress, cells = 0;
    for (int i = 0; i < 4; i++) if (find(level, pos, capTag(pos, i)) != null) cells++;
    return "" + burn + "" + progress + "" + cells + "";
  }

  public static void dropAll(Object level, Object pos) {
    try {
      for (int i = 0; i < 2; i++) dropTag(level, pos, fuelTag(pos, i));
      for (int i = 0; i < 4; i++) dropTag(level, pos, capTag(pos, i));
    } finally { untrack(level, pos); }
  }

  private static void dropTag(Object level, Object pos, String tag) {
    Object display = find(level, pos, tag);
    if (display == null) return;
    // The item is read before its display is discarded, so the stack can still be handed on to
    // drop.
    Object stack = item(display);
    R.callVoid(R.c("com.lanlanex.mod.feature.PhysicalItemDisplayStorage"), "discard", display);
    R.callVoid(R.c("com.lanlanex.mod.feature.EnergyNetworkManager"), "drop", level, pos, stack);
  }

  private static boolean isGenerator(Object level, Object pos) {
    // Compares by reference against the registered block object.
    return R.call(R.call(level, "getBlockState", pos), "getBlock") == R.statField("com.lanlanex.mod.feature.FeatureRegistry", "COAL_GENERATOR");
  }

  private static Object find(Object level, Object pos, String tag) { return R.call(R.c("com.lanlanex.mod.feature.PhysicalItemDisplayStorage"), "find", level, pos, tag); }
  private static Object item(Object display) { Object stack = R.call(R.c("com.lanlanex.mod.feature.PhysicalItemDisplayStorage"), "item", display); return stack == null ? R.statField("net.minecraft.world.item.ItemStack", "EMPTY") : stack; }
  private static Object copyItem(Object display) { Object s = item(display), c = R.call(s, "copy"); return c == null ? s : c; }
  private static String capTag(Object pos, int i) { return String.valueOf(R.call(R.c("com.lanlanex.mod.block.EnergyCapacitorBlock"), "tag", pos, i)); }
  /**
   * Fuel tags carry only the coordinates and slot index; find also receives the level.
   */
  private static String fuelTag(Object pos, int i) { return "energyfield_coal_" + R.i(pos, "getX") + "_" + R.i(pos, "getY") + "_" + R.i(pos, "getZ") + "_" + i; }
  /**
   * Produces strings such as minecraft:overworld:10:64:-3.
   */
  private static String key(Object level, Object pos) { return R.call(R.call(level, "dimension"), "location") + ":" + R.i(pos, "getX") + ":" + R.i(pos, "getY") + ":" + R.i(pos, "getZ"); }
}
