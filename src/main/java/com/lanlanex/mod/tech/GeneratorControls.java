/*
 * Handles clicks and the tooltip on a generator screen, with every access made by reflection
 * through TechAccess. A click in one of two button bands toggles either the menu's manual mode or
 * its ship-protection flag, then resends all field settings through sendUpdate. Any other click
 * falls through to the screen's ofs$old$mouseClicked. The tooltip shows a hint while the mouse is
 * over the protection band.
 */
package com.lanlanex.mod.tech;

public final class GeneratorControls {
    private GeneratorControls() {}

    public static boolean click(Object screen, double mouseX, double mouseY, int button) {
        int left = TechAccess.integer(TechAccess.field(screen, "leftPos"));
        int top = TechAccess.integer(TechAccess.field(screen, "topPos"));
        // Both bands share the horizontal range from left+138 up to, but not including, left+244,
        // which is 106 pixels wide, and both the left and right buttons count.
        if ((button == 0 || button == 1) && mouseX >= left + 138 && mouseX < left + 244) {
            boolean protection = mouseY >= top + 83 && mouseY < top + 105;
            // The mode band (top+57 to 79) sits above the protection band (top+83 to 105), so they
            // never overlap and at most one flag flips per click.
            boolean mode = mouseY >= top + 57 && mouseY < top + 79;
            if (protection || mode) {
                Object menu = TechAccess.call(screen, "fieldMenu");
                boolean manual = TechAccess.yes(TechAccess.call(menu, "isManualMode"));
                boolean ship = TechAccess.yes(TechAccess.call(menu, "isShipProtectionMode"));
                // Each setting is read back from the menu and resent unchanged except the flag
                // whose band was hit. For example, a click at top+60 inverts manual and keeps ship
                // as it is.
                TechAccess.call(screen, "sendUpdate",
                    TechAccess.integer(TechAccess.call(menu, "getShape")), TechAccess.integer(TechAccess.call(menu, "getRadius")),
                    TechAccess.integer(TechAccess.call(menu, "getColor")), TechAccess.yes(TechAccess.call(menu, "isCloak")),
                    TechAccess.yes(TechAccess.call(menu, "isGlowMode")),
                    mode ? !manual : manual, protection ? !ship : ship);
                return true;
            }
        }
        return TechAccess.yes(TechAccess.call(screen, "ofs$old$mouseClicked", mouseX, mouseY, button));
    }

    public static void tooltip(Object screen, Object graphics, int mouseX, int mouseY) {
        int left = TechAccess.integer(TechAccess.field(screen, "leftPos"));
        int top = TechAccess.integer(TechAccess.field(screen, "topPos"));
        if (mouseX >= left + 138 && mouseX < left + 244 && mouseY >= top + 83 && mouseY < top + 105) {
            Object component = TechAccess.call(TechAccess.type("net.minecraft.network.chat.Component"), "translatable",
                "gui.energyfield.protection_hint", new Object[0]);
            TechAccess.call(graphics, "renderTooltip", TechAccess.field(screen, "font"), component, mouseX, mouseY);
        }
    }
}
