/*
 * Client screen for the tablet, a 300 by 230 panel. Its live overrides forward init, rendering,
 * input and ticks to TabletUI and TechClientHooks. The ef$old$ methods hold a separate drawing and
 * click path: init asks the server for players, render draws a color control and up to eight
 * player rows, and clicking a row sends a launch with that player's coordinates and the chosen
 * color index. players and colorIdx are the state shared between that render and click code.
 */
package com.lanlanex.mod.gui;

import com.lanlanex.mod.megafix.TechClientHooks;
import com.lanlanex.mod.network.PacketPlayerList;
import com.lanlanex.mod.network.PacketRequestPlayers;
import com.lanlanex.mod.network.PacketTabletLaunch;
import com.lanlanex.mod.tech.LocalizedComponents;
import com.lanlanex.mod.tech.TabletUI;
import com.lanlanex.mod.tech.TechPresentation;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Client screen for the tablet menu.
 */
public class TabletScreen extends AbstractContainerScreen<TabletMenu> {
    public TabletScreen(TabletMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        // AbstractContainerScreen uses imageWidth and imageHeight to center the panel into leftPos
        // and topPos.
        this.imageWidth = PANEL_W;
        this.imageHeight = PANEL_H;
    }

    @Override
    protected void init() {
        TabletUI.init(this);
    }

    public void updatePlayerList(List<PacketPlayerList.PlayerData> data) {
        // A received player list goes to TabletUI together with this screen.
        TabletUI.update(this, data);
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float pt, int mx, int my) {
        TechClientHooks.renderBgDispatch(this, graphics, pt, mx, my);
    }
    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        TechClientHooks.renderLabelsDispatch(this, graphics, mouseX, mouseY);
    }
    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Replaces the inherited render entirely; nothing from the parent draws unless TabletUI
        // calls it.
        TabletUI.render(this, graphics, mouseX, mouseY, partialTick);
    }

    // ── Input Handlers ──────────────────────────────────────────────

    @Override
    public boolean mouseClicked(double mx, double my, int b) {
        return TabletUI.click(this, mx, my, b);
    }
    @Override
    public boolean keyPressed(int k, int s, int m) {
        return TabletUI.key(this, k, s, m);
    }
    @Override
    public boolean charTyped(char c, int m) {
        return TabletUI.character(this, c, m);
    }
    @Override
    protected void containerTick() {
        TabletUI.tick(this);
    }
    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        return TabletUI.scroll(this, mx, my, sx, sy);
    }
    @Override
    public boolean mouseReleased(double mx, double my, int b) {
        return TabletUI.release(this, mx, my, b);
    }
    @Override
    public boolean mouseDragged(double mx, double my, int b, double dx, double dy) {
        return TabletUI.drag(this, mx, my, b, dx, dy);
    }

    // Sizes
    private static final int PANEL_W = 300;
    private static final int PANEL_H = 230;
    /**
     * Rows are drawn ROW_H - 2 = 17 px tall, leaving a 2 px gap. With MAX_ROWS = 8 the last row
     * ends at y + 58 + 7 * 19 + 17 = y + 208.
     */
    private static final int ROW_H = 19;

    // Interactive state
    private List<PacketPlayerList.PlayerData> players = new ArrayList<>();
    private static final int MAX_ROWS = 8;
    /**
     * Color index, kept in 0-5 by the click handler and sent with each launch.
     */
    private int colorIdx = 0;

    protected void ef$old$init() {
        super.init();
        // Requests the player list once the base init has laid out the screen.
        PacketDistributor.sendToServer(new PacketRequestPlayers());
    }

    private String getColorName() {
        return switch (colorIdx) {
            case 1 -> "";
            case 2 -> "";
            case 3 -> "";
            case 4 -> "";
            case 5 -> "";
            default -> "";
        };
    }

    protected void ef$old$renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        TechPresentation.tabletBackground(this, graphics);
    }

    protected void ef$old$renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {}

    public void ef$old$render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Background is drawn before super.render so slots and the panel appear on top of it.
        renderBackground(graphics, mouseX, mouseY, partialTick);
        super.render(graphics, mouseX, mouseY, partialTick);

        int x = leftPos, y = topPos;
        // ── Header ──
        graphics.drawString(font, LocalizedComponents.literal(""), x + 10, y + 10, 0xE7FBFF);

        graphics.drawString(font, LocalizedComponents.literal(""), x + 17, y + 45, 0x73DFF3);
        graphics.drawString(font, LocalizedComponents.literal("" + players.size() + ""), x + 121, y + 45, 0x73DFF3);

        // The same 83 by 24 rectangle at (16, 62) is tested in the click handler to cycle colors.
        drawControl(graphics, LocalizedComponents.literal("" + getColorName() + ""), x + 16, y + 62, 83, 24, mouseX, mouseY);

        graphics.drawString(font, LocalizedComponents.literal(""), x + 28, y + 94, 0x7FAEB9);
        graphics.drawString(font, LocalizedComponents.literal(""), x + 19, y + 105, 0x7FAEB9);

        graphics.drawString(font, LocalizedComponents.literal(""), x + 19, y + 133, 0xB7EAF4);
        graphics.drawString(font, LocalizedComponents.literal(""), x + 24, y + 145, 0xB7EAF4);
        graphics.drawString(font, LocalizedComponents.literal(""), x + 20, y + 157, 0xB7EAF4);
        graphics.drawString(font, LocalizedComponents.literal(""), x + 42, y + 169, 0xB7EAF4);

        // ── Player rows ──
        int shown = Math.min(MAX_ROWS, players.size());
        // With no players a single placeholder line is drawn instead of rows.
        if (shown == 0) {
            graphics.drawString(font, LocalizedComponents.literal(""), x + 135, y + 112, 0x829DA5);
        } else {
            for (int i = 0; i < shown; i++) {
                PacketPlayerList.PlayerData player = players.get(i);
                // Row i starts 19 px below the previous one; for example, i = 2 gives y + 96.
                int ry = y + 58 + i * ROW_H;
                // The hover box equals the drawn row, so highlight and click areas agree.
                boolean hov = inside(mouseX, mouseY, x + 120, ry, 163, ROW_H - 2);
                int bg = hov ? 0xE11B4654 : 0xD9142A34;
                int borderColor = hov ? 0xFF47E6FF : 0xFF3B7582;
                graphics.fill(x + 120, ry, x + 120 + 163, ry + ROW_H - 2, bg);
                border(graphics, x + 120, ry, 163, ROW_H - 2, borderColor);
                graphics.drawString(font, LocalizedComponents.literal(player.name()), x + 126, ry + 5, 0xEAFBFF);
                // The int casts truncate toward zero, so -3.7 shows as -3.
                String coords = (int) player.x() + "  " + (int) player.y() + "  " + (int) player.z();
                graphics.drawString(font, LocalizedComponents.literal(coords), x + 207, ry + 5, 0x8FC8D3);
            }
        }

        // Reports players beyond the eight drawn rows; for example, 11 players shows 3 extra.
        if (players.size() > MAX_ROWS) {
            graphics.drawString(font, LocalizedComponents.literal("" + (players.size()-MAX_ROWS) + ""), x + 225, y + 190, 0x73DFF3);
        }
        graphics.drawString(font, LocalizedComponents.literal(""), x + 15, y + 211, 0x86C8D5);
        // Tooltip is drawn last so it sits above all panel content.
        renderTooltip(graphics, mouseX, mouseY);
    }

    // ── Drawing helpers ──
    
    private void drawControl(GuiGraphics graphics, Component label, int x, int y, int w, int h, int mx, int my) {
        // Hover is tested with the same box the control is drawn in.
        boolean hover = inside(mx, my, x, y, w, h);
        int bg = hover ? 0xE01B4654 : 0xDF15313B;
        int borderColor = hover ? 0xFF47E6FF : 0xFF3B8494;
        graphics.fill(x, y, x + w, y + h, bg);
        border(graphics, x, y, w, h, borderColor);
        graphics.drawString(font, label, x + 6, y + 8, 0xEAFBFF);
    }

    private void border(GuiGraphics graphics, int x, int y, int w, int h, int color) {
        // Four 1 px strips drawn inside the rectangle's edges: top, bottom, left, right.
        graphics.fill(x, y, x + w, y + 1, color);
        graphics.fill(x, y + h - 1, x + w, y + h, color);
        graphics.fill(x, y, x + 1, y + h, color);
        graphics.fill(x + w - 1, y, x + w, y + h, color);
    }

    private static boolean inside(double mx, double my, int x, int y, int w, int h) {
        // Right and bottom edges are exclusive; for example, x = 10, w = 5 covers 10 up to but not
        // including 15.
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    public boolean ef$old$mouseClicked(double mx, double my, int button) {
        int x = leftPos, y = topPos;

        // Left click on the color control cycles forward, right click backward
        if ((button == 0 || button == 1) && inside(mx, my, x + 16, y + 62, 83, 24)) {
            // floorMod keeps a backward step from 0 at 5, and a forward step from 5 wraps to 0.
            colorIdx = button == 1 ? Math.floorMod(colorIdx - 1, 6) : (colorIdx + 1) % 6;
            return true;
        }

        // Clicking a player row sends a launch to that player's position
        if (button == 0) {
            // Uses the same row geometry and count as render, so only visible rows can be clicked.
            int shown = Math.min(MAX_ROWS, players.size());
            for (int i = 0; i < shown; i++) {
                int ry = y + 58 + i * ROW_H;
                if (!inside(mx, my, x + 120, ry, 163, ROW_H - 2)) continue;
                PacketPlayerList.PlayerData target = players.get(i);
                // Sends the target's coordinates and the current color index to the server.
                PacketDistributor.sendToServer(new PacketTabletLaunch(target.x(), target.y(), target.z(), colorIdx));
                if (this.minecraft != null && this.minecraft.player != null) {
                    // Closes the tablet after sending, only when a client player exists.
                    this.minecraft.player.closeContainer();
                }
                return true;
            }
        }

        // Clicks outside the control and rows fall through to the inherited handling.
        return super.mouseClicked(mx, my, button);
    }
}
