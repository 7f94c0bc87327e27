/*
 * Finds hologram screens and manages keyboard focus among their text boxes. It also draws and
 * clears a layered plasma bolt made of tracked beams. The screen's boxes and title are read
 * through private members of TechClientHooks by reflection, and any failure there reads as "not a
 * hologram" or "no boxes". drawPlasmaBolt and clearPlasmaBolt share beam keys: the bolt key plus
 * one of the PLASMA_KEYS suffixes.
 */
package com.lanlanex.mod.megafix;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

public final class HologramInputAndBoltFix {
  /**
   * These suffixes must stay identical to the six used in drawPlasmaBolt, or clearPlasmaBolt will
   * leave stale layers behind.
   */
  private static final String[] PLASMA_KEYS = {":bloom",":shell",":hot",":core",":tail1",":tail2"};
  private static final String HOLOGRAM = "ef:hologram";

  private HologramInputAndBoltFix() { }

  /**
   * Returns true for any hologram screen with at least one box. An existing focus is left as is;
   * otherwise the first box gets focus, so typing has a target as soon as the screen opens.
   */
  public static boolean prepareHologramInput(Object screen) {
    if (!isHologram(screen)) return false;
    List<?> boxes = boxes(screen);
    if (boxes == null || boxes.isEmpty()) return false;
    for (Object box : boxes) if (R.b(box, "isFocused")) return true;
    R.callVoid(boxes.get(0), "setFocused", true);
    return true;
  }

  /**
   * Only the left button (0) counts. Every box is refocused on whether the pointer is over it, so
   * a click outside all boxes unfocuses them all and returns false.
   */
  public static boolean focusHologramInput(Object screen, double mouseX, double mouseY, int button) {
    if (button != 0 || !isHologram(screen)) return false;
    List<?> boxes = boxes(screen);
    if (boxes == null || boxes.isEmpty()) return false;
    boolean active = false;
    for (Object box : boxes) {
      boolean under = Boolean.TRUE.equals(R.call(box, "isMouseOver", mouseX, mouseY));
      R.callVoid(box, "setFocused", under);
      if (under) active = true;
    }
    return active;
  }

  /**
   * Reads the static BOXES map keyed by screen. Only an Object[] value is accepted; any other
   * value, a missing entry or a reflection failure gives null, which callers treat as no boxes.
   */
  private static List<?> boxes(Object screen) {
    try {
      Field field = TechClientHooks.class.getDeclaredField("BOXES");
      field.setAccessible(true);
      Object map = field.get(null);
      if (!(map instanceof Map<?, ?> m)) return null;
      Object list = m.get(screen);
      return list instanceof Object[] a ? java.util.Arrays.asList(a) : null;
    } catch (Throwable ignored) { return null; }
  }

  /**
   * A screen is a hologram when the title helper's result, as a string, starts with "ef:hologram".
   * A null title or any exception gives false.
   */
  private static boolean isHologram(Object screen) {
    try {
      Method title = TechClientHooks.class.getDeclaredMethod("title", Object.class);
      title.setAccessible(true);
      Object value = title.invoke(null, screen);
      return value != null && value.toString().startsWith(HOLOGRAM);
    } catch (Throwable ignored) { return false; }
  }

  /**
   * Six beams are laid along origin + dir*d, with d scaled by len and the direction left
   * unnormalized. Example with len 10 and width 0.2: bloom runs from -2.8 to 10.8 at width 0.8,
   * and core runs from 2.0 to 9.4 at width 0.104. The two tail layers extend behind the origin.
   */
  public static void drawPlasmaBolt(Object beam) {
    try {
      Object level = R.field(beam, "level");
      Object state = R.field(beam, "state");
      String key = String.valueOf(R.field(beam, "key"));
      double x = num(beam,"x"), y = num(beam,"y"), z = num(beam,"z");
      double dx = num(beam,"dx"), dy = num(beam,"dy"), dz = num(beam,"dz");
      // Fields read by num default to 0, so a missing length becomes 1 and a missing width becomes
      // 0.05.
      double len = Math.max(1.0, num(beam,"length"));
      float width = (float) Math.max(0.05, num(beam,"width"));
      Object white = whiteState();
      if (level == null || state == null || key == null) return;
      // If white stained glass cannot be resolved, the hot and core layers use the beam's own
      // state.
      if (white == null) white = state;
      beam(level,key+":bloom",point(x,y,z,dx,dy,dz,-0.28*len),point(x,y,z,dx,dy,dz,1.08*len),state,width*4.0F,2);
      beam(level,key+":shell",point(x,y,z,dx,dy,dz,-0.06*len),point(x,y,z,dx,dy,dz,1.02*len),state,width*2.25F,2);
      beam(level,key+":hot",point(x,y,z,dx,dy,dz,0.08*len),point(x,y,z,dx,dy,dz,0.98*len),white,width*1.18F,2);
      beam(level,key+":core",point(x,y,z,dx,dy,dz,0.20*len),point(x,y,z,dx,dy,dz,0.94*len),white,Math.max(0.035F,width*0.52F),2);
      beam(level,key+":tail1",point(x,y,z,dx,dy,dz,-0.95*len),point(x,y,z,dx,dy,dz,0.02*len),state,width*1.25F,2);
      beam(level,key+":tail2",point(x,y,z,dx,dy,dz,-1.55*len),point(x,y,z,dx,dy,dz,-0.28*len),state,Math.max(0.04F,width*0.68F),2);
    } catch (Throwable ignored) { }
  }

  /**
   * Removes every layer by clearing key+suffix on the beam manager. Failures are swallowed.
   */
  public static void clearPlasmaBolt(Object beam) {
    try {
      String key = String.valueOf(R.field(beam, "key"));
      Class<?> manager = R.c("com.lanlanex.mod.effect.BeamManager");
      for (String suffix : PLASMA_KEYS) R.callVoid(manager, "clearTracked", key + suffix);
    } catch (Throwable ignored) { }
  }

  private static Object whiteState() {
    Object white = R.statField("net.minecraft.world.level.block.Blocks", "WHITE_STAINED_GLASS");
    return white == null ? null : R.call(white, "defaultBlockState");
  }

  private static double num(Object source, String field) {
    Object value = R.field(source, field);
    return value instanceof Number n ? n.doubleValue() : 0.0D;
  }

  /**
   * The result is origin + direction scaled by d, as a Vec3.
   */
  private static Object point(double x,double y,double z,double dx,double dy,double dz,double d) {
    return R.construct("net.minecraft.world.phys.Vec3", x+dx*d, y+dy*d, z+dz*d);
  }

  private static void beam(Object level,String key,Object from,Object to,Object state,float width,int life) {
    R.callVoid(R.c("com.lanlanex.mod.effect.BeamManager"), "spawnTrackedBeam", level, key, from, to, state, width, life);
  }
}
