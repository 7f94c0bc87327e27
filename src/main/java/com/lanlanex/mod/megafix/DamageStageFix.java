/*
 * Maps accumulated wear to one of eight damage stages and reads or writes that stage on force
 * field and cloak field block states. The STAGE property is chosen by the block's class. Also
 * passes the cloak render shape on to FieldSystems and reports whether a position's section is
 * broken at the current game time.
 */
package com.lanlanex.mod.megafix;

import com.lanlanex.mod.tech.FieldSystems;

import java.util.Map;

public final class DamageStageFix {
  private DamageStageFix() {}

  /**
   * Each 240 wear adds one stage, so 1000 gives 4; negative wear gives 0, and anything from 1680
   * up gives 7.
   */
  public static int stage(int wear) {
    if (wear >= 1680) return 7;
    if (wear >= 1440) return 6;
    if (wear >= 1200) return 5;
    if (wear >= 960) return 4;
    if (wear >= 720) return 3;
    if (wear >= 480) return 2;
    if (wear >= 240) return 1;
    return 0;
  }

  public static Object withStage(Object state, int stage) {
    try {
      int clamped = Math.max(0, Math.min(7, stage));
      Object property = stageProperty(R.call(state, "getBlock"));
      Object next = R.call(state, "setValue", property, clamped);
      // On any failure the state comes back unchanged, so callers always get a usable state.
      return next == null ? state : next;
    } catch (Throwable t) {
      return state;
    }
  }

  public static int readStage(Object state) {
    try {
      Object value = R.call(state, "getValue", stageProperty(R.call(state, "getBlock")));
      // A missing or non-numeric value reads as stage 0, and other values are clamped to 0 to 7.
      return value instanceof Number n ? Math.max(0, Math.min(7, n.intValue())) : 0;
    } catch (Throwable t) {
      return 0;
    }
  }

  public static Object cloakRenderShape(Object state) {
    return FieldSystems.cloakRenderShape(state);
  }

  public static boolean isBrokenSection(Object level, Object pos) {
    try {
      Class<?> section = R.c("com.lanlanex.mod.feature.SectionalFieldManager");
      Object key = R.call(section, "sectionKey", level, pos);
      Object sections = R.field(section, "SECTIONS");
      // No sections map or no key means not broken.
      if (!(sections instanceof Map<?, ?> map) || key == null) return false;
      Object state = map.get(key);
      if (state == null) return false;
      Object until = R.call(state, "brokenUntil"), now = R.call(level, "getGameTime");
      // A section counts as broken only while brokenUntil is strictly later than the game time, so
      // at equal values it is already whole again.
      return until instanceof Number u && now instanceof Number n && u.longValue() > n.longValue();
    } catch (Throwable t) {
      return false;
    }
  }

  private static Object stageProperty(Object block) {
    // Only an exact CloakFieldBlock class name selects its STAGE, and every other block, null
    // included, uses ForceFieldBlock.STAGE.
    if (block != null && "com.lanlanex.mod.block.CloakFieldBlock".equals(block.getClass().getName())) {
      return R.statField("com.lanlanex.mod.block.CloakFieldBlock", "STAGE");
    }
    return R.statField("com.lanlanex.mod.block.ForceFieldBlock", "STAGE");
  }
}
