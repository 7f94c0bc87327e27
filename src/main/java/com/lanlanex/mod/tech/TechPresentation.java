/*
 * Draws a tablet screen background by reflection: it loads the texture, reads the screen's leftPos
 * and topPos fields and calls the graphics object's blit. The lookups are cached in static fields
 * on the first successful call. If any reflective step fails, it warns once and paints a set of
 * flat-colour rectangles with fill instead.
 */
package com.lanlanex.mod.tech;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class TechPresentation {

    private static Method blit;
    private static Object tabletTexture;
    private static Field left;
    private static Field top;
    private static boolean warned;

    private TechPresentation() {
    }

    /**
     * Walks up the class chain, because leftPos and topPos may be declared on a superclass rather
     * than on the screen's own class.
     */
    private static Field field(Class<?> owner, String name) throws ReflectiveOperationException {
        Class<?> current = owner;
        while (current != null) {
            try {
                Field field = current.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException missing) {
                current = current.getSuperclass();
            }
        }
        throw new NoSuchFieldException(name);
    }

    public static void tabletBackground(Object screen, Object graphics) {
        try {
            // blit is assigned last, so a null value means some lookup is still unresolved and the
            // whole setup is retried on the next call.
            if (blit == null) {
                Class<?> resource = Class.forName("net.minecraft.resources.ResourceLocation");
                tabletTexture = Class.forName("com.lanlanex.mod.EnergyFieldMod")
                        .getMethod("rl", String.class)
                        .invoke(null, "textures/gui/tablet.png");
                left = field(screen.getClass(), "leftPos");
                top = field(screen.getClass(), "topPos");
                blit = graphics.getClass().getMethod("blit", resource,
                        Integer.TYPE, Integer.TYPE, Float.TYPE, Float.TYPE,
                        Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE);
            }
            // This draws a 300x230 region from texture coordinate 0,0 of a 512x512 texture, placed
            // at the screen's top-left position.
            blit.invoke(graphics, tabletTexture, left.getInt(screen), top.getInt(screen),
                    0.0F, 0.0F, 300, 230, 512, 512);
        } catch (ReflectiveOperationException failure) {
            // The static flag limits the warning to one per run, even though the fallback runs on
            // every failing frame.
            if (!warned) {
                warned = true;
                System.err.println("[Oblecat Field Systems] Tablet background fallback: "
                        + failure.getClass().getSimpleName());
            }
            // Fields are looked up again here because the cached ones may be unset when setup
            // failed; any error in this path is swallowed and leaves nothing drawn.
            try {
                int x = field(screen.getClass(), "leftPos").getInt(screen);
                int y = field(screen.getClass(), "topPos").getInt(screen);
                Method fill = graphics.getClass().getMethod("fill",
                        Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE);
                // This panel covers the same 300x230 area as the texture, with a header band, an
                // accent line and two inner boxes drawn on top in ARGB colours.
                fill.invoke(graphics, x, y, x + 300, y + 230, 0xFF111B25);
                fill.invoke(graphics, x + 2, y + 2, x + 298, y + 28, 0xFF1E3342);
                fill.invoke(graphics, x + 8, y + 28, x + 292, y + 29, 0xFF4DD9EE);
                fill.invoke(graphics, x + 10, y + 38, x + 105, y + 202, 0xFF0B1620);
                fill.invoke(graphics, x + 113, y + 38, x + 290, y + 202, 0xFF0B1620);
            } catch (ReflectiveOperationException ignored) {
            }
        }
    }
}
