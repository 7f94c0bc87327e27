/*
 * Draws the generator's control panel and turns clicks into field updates sent to the server.
 * Every value shown is read from the menu each frame, so the screen keeps no copy of the field
 * settings. Clicks and tooltips are handed to GeneratorControls, which reaches the menu through
 * fieldMenu and sends changes through sendUpdate. Eight labelled rows are drawn: five in the left
 * column at x 12 and three in the right column at x 138.
 */
package com.lanlanex.mod.gui;

import com.lanlanex.mod.network.PacketUpdateField;
import com.lanlanex.mod.tech.GeneratorControls;
import com.lanlanex.mod.tech.LocalizedComponents;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Client screen of the generator. The left column holds shape, radius, colour, cloak and glow;
 * the manual and ship rows of the right column belong to GeneratorControls.
 */
public class EnergyFieldScreen extends AbstractContainerScreen<EnergyFieldMenu> {
    /**
     * Rows are ROW_H tall with a 4 pixel gap, so each row starts 26 pixels below the one above it,
     * counted from topPos + 31.
     */
    private static final int ROW_H = 22;

    public EnergyFieldScreen(EnergyFieldMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        // The panel measures 256 by 246 pixels. leftPos and topPos, which every hit test and fill
        // uses, are derived from these values.
        this.imageWidth = 256;
        this.imageHeight = 246;
    }

    /**
     * Gives GeneratorControls access to the menu, which the base class keeps protected.
     */
    public EnergyFieldMenu fieldMenu() { return menu; }

    /**
     * Sends the full setting set in one packet keyed by the block entity's position. With no block
     * entity on the menu, nothing is sent.
     */
    public void sendUpdate(int shape, int radius, int color, boolean cloak, boolean glow, boolean manual, boolean ship) {
        if (menu.getBlockEntity() == null) return;
        PacketDistributor.sendToServer(new PacketUpdateField(menu.getBlockEntity().getBlockPos(), shape, radius, color,
                false, cloak, glow, ship, manual, ship, 0));
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Every click goes to GeneratorControls, which returns whether it handled the click.
        return GeneratorControls.click(this, mouseX, mouseY, button);
    }

    /**
     * Left click steps a value forward, right click back; cloak and glow toggle.
     */
    public boolean ofs$old$mouseClicked(double mouseX, double mouseY, int button) {
        // The row is the offset below topPos + 31 divided by 26 and floored. For a click 60 pixels
        // below topPos, (60 - 31) / 26 = 1.1 gives row 1, and 29 - 26 = 3 < 22 puts it inside that
        // row. At 55 pixels, row 0 gets an offset of 24, which falls in the gap, so the click
        // passes through.
        int row = (int) Math.floor((mouseY - topPos - 31) / (ROW_H + 4));
        boolean onRow = (button == 0 || button == 1) && mouseX >= leftPos + 12 && mouseX < leftPos + 128
                && mouseY >= topPos + 31 && mouseY - topPos - 31 - row * (ROW_H + 4) < ROW_H && row < 5;
        if (!onRow) return super.mouseClicked(mouseX, mouseY, button);
        int step = button == 1 ? -1 : 1;
        int shape = menu.getShape(), radius = menu.getRadius(), color = menu.getColor();
        boolean cloak = menu.isCloak(), glow = menu.isGlowMode();
        switch (row) {
            // floorMod keeps backward steps in range: shape 0 stepped by -1 becomes 2, colour 0
            // becomes 5. Radius clamps to 1..64 instead of wrapping.
            case 0 -> shape = Math.floorMod(shape + step, 3);
            case 1 -> radius = Math.max(1, Math.min(64, radius + step));
            case 2 -> color = Math.floorMod(color + step, 6);
            case 3 -> cloak = !cloak;
            default -> glow = !glow;
        }
        sendUpdate(shape, radius, color, cloak, glow, menu.isManualMode(), menu.isShipProtectionMode());
        return true;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The tooltip is drawn after the base render, so it sits above the slots and the
        // background rows.
        super.render(graphics, mouseX, mouseY, partialTick);
        GeneratorControls.tooltip(this, graphics, mouseX, mouseY);
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        graphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xE0101A22);
        row(graphics, "shape", menu.getShape(), 12, 0);
        row(graphics, "radius", menu.getRadius(), 12, 1);
        row(graphics, "color", menu.getColor(), 12, 2);
        row(graphics, "cloak", menu.isCloak(), 12, 3);
        row(graphics, "glow", menu.isGlowMode(), 12, 4);
        row(graphics, "energy", menu.getEnergyStored(), 138, 0);
        row(graphics, "manual", menu.isManualMode(), 138, 1);
        row(graphics, "ship", menu.isShipProtectionMode(), 138, 2);
    }

    private void row(GuiGraphics graphics, String name, Object value, int x, int row) {
        int y = topPos + 31 + row * (ROW_H + 4);
        graphics.fill(leftPos + x, y, leftPos + x + 106, y + ROW_H, 0xD9142A34);
        // The row's name picks the key gui.energyfield.generator.<name>, and its value is the
        // single format argument. Booleans and ints appear as their string form.
        graphics.drawString(font, LocalizedComponents.translatable("gui.energyfield.generator." + name, new Object[]{value}), leftPos + x + 6, y + 7, 0xEAFBFF);
    }
}
