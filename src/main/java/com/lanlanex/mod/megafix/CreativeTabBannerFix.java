/*
 * Draws a 162 by 16 banner texture on the creative inventory screen on the client while the mod's
 * tab is selected. register adds render once as a listener for post-render screen events on the
 * NeoForge event bus. render checks the screen class and the selected tab, works out the GUI's
 * top-left corner and blits the banner 9 pixels right of it and 2 pixels down. The texture
 * location is built on the first draw and cached after that.
 */
package com.lanlanex.mod.megafix;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.Consumer;

public final class CreativeTabBannerFix {
  /**
   * Set only when the listener call reports success, so a failed attempt is retried on the next
   * call; synchronized keeps two threads from both registering.
   */
  private static boolean registered;
  private static Object texture;
  private CreativeTabBannerFix() {}

  public static synchronized void register() {
    if (registered) return;
    try {
      Object bus = R.statField("net.neoforged.neoforge.common.NeoForge", "EVENT_BUS");
      Class<?> event = R.c("net.neoforged.neoforge.client.event.ScreenEvent$Render$Post");
      Consumer<Object> listener = CreativeTabBannerFix::render;
      if (R.callVoid(bus, "addListener", event, listener)) registered = true;
    } catch (Throwable ignored) {}
  }

  public static void render(Object event) {
    try {
      Object screen = R.call(event, "getScreen");
      if (screen == null || !"net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen".equals(screen.getClass().getName())) return;
      Object tab = R.call(R.statField("com.lanlanex.mod.EnergyFieldMod", "ENERGY_FIELD_TAB"), "get");
      if (tab == null || !isSelected(screen, tab)) return;
      Object gfx = R.call(event, "getGuiGraphics");
      if (gfx == null) return;
      // When fields cannot be read, the size defaults to 195 by 136, and the corner defaults to a
      // centred position: for example, width 427 gives left (427 - 195) / 2 = 116.
      int width = number(R.field(screen, "width"), 195), height = number(R.field(screen, "height"), 136);
      int left = number(R.field(screen, "leftPos"), (width - 195) / 2), top = number(R.field(screen, "topPos"), (height - 136) / 2);
      if (texture == null) {
        texture = R.call(R.c("net.minecraft.resources.ResourceLocation"), "fromNamespaceAndPath", "energyfield", "textures/gui/creative_banner.png");
        // The factory method is tried first, and the constructor is used only when it yields null.
        if (texture == null) texture = R.construct("net.minecraft.resources.ResourceLocation", "energyfield", "textures/gui/creative_banner.png");
      }
      // Falls back to the float-UV overload of blit when the int one is unavailable.
      if (texture != null && !R.callVoid(gfx, "blit", texture, left + 9, top + 2, 0, 0, 162, 16, 162, 16)) R.callVoid(gfx, "blit", texture, left + 9, top + 2, 0f, 0f, 162, 16, 162, 16);
    } catch (Throwable ignored) {}
  }

  private static boolean isSelected(Object screen, Object tab) {
    // Selection is checked three ways in order: the static selectedTab field, a getter, then any
    // field of type CreativeModeTab on the class or its superclasses. Each check is wrapped, so a
    // failure moves on to the next.
    try { if (same(R.statField("net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen", "selectedTab"), tab)) return true; } catch (Throwable ignored) {}
    try { if (same(R.call(screen, "getSelectedTab"), tab)) return true; } catch (Throwable ignored) {}
    for (Class<?> c = screen.getClass(); c != null; c = c.getSuperclass()) for (Field f : c.getDeclaredFields()) try { if (!f.getType().getName().equals("net.minecraft.world.item.CreativeModeTab")) continue; f.setAccessible(true); if (same(Modifier.isStatic(f.getModifiers()) ? f.get(null) : f.get(screen), tab)) return true; } catch (Throwable ignored) {}
    return false;
  }
  /**
   * Null-safe equality: two nulls match, and otherwise equals decides.
   */
  private static boolean same(Object a, Object b) { return a == b || a != null && a.equals(b); }
  private static int number(Object value, int fallback) { return value instanceof Number n ? n.intValue() : fallback; }
}
