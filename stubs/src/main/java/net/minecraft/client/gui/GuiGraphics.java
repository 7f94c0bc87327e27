// Stand-in for Minecraft 1.21.1 net.minecraft.client.gui.GuiGraphics (not the real game): draws nothing, records the strings, fills, blits and tooltips in public lists.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class GuiGraphics {
    public record Text(String text, int x, int y, int color) {
    }

    public record Fill(int minX, int minY, int maxX, int maxY, int color) {
    }

    public record Blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
    }

    public final List<Text> strings = new ArrayList<>();
    public final List<Fill> fills = new ArrayList<>();
    public final List<Blit> blits = new ArrayList<>();
    public final List<Text> tooltips = new ArrayList<>();

    public int drawString(Font font, Component text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    /**
     * dropShadow is ignored here; Minecraft's GuiGraphics draws a shadow behind the text when it
     * is true.
     */
    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        String value = text.getString();
        strings.add(new Text(value, x, y, color));
        return x + font.width(value);
    }

    public void fill(int minX, int minY, int maxX, int maxY, int color) {
        fills.add(new Fill(minX, minY, maxX, maxY, color));
    }

    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        blits.add(new Blit(texture, x, y, u, v, width, height, textureWidth, textureHeight));
    }

    public void renderTooltip(Font font, Component text, int mouseX, int mouseY) {
        tooltips.add(new Text(text.getString(), mouseX, mouseY, 0xFFFFFFFF));
    }
}
