// Stand-in for Minecraft 1.21.1 net.minecraft.client.gui.components.EditBox (not the real game): a one-line text box; typing appends, backspace removes the last character.
package net.minecraft.client.gui.components;

import java.util.function.Predicate;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox implements Renderable {
    private final Font font;
    private final int x, y, width, height;
    private String value = "";
    private int maxLength = 32;
    private int textColor = 0xFFE0E0E0;
    private Predicate<String> filter = text -> true;
    private boolean focused;
    private boolean visible = true;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        this.font = font;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) value = value.substring(0, maxLength);
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setFilter(Predicate<String> filter) {
        this.filter = filter;
    }

    public void setValue(String text) {
        if (!filter.test(text)) return;
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
    }

    public String getValue() {
        return value;
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    public boolean isFocused() {
        return focused;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isMouseOver(double mouseX, double mouseY) {
        return visible && mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    /**
     * This only reports whether the click hit the box. Minecraft's EditBox also moves its cursor
     * to the clicked position.
     */
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        return isMouseOver(mouseX, mouseY);
    }

    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return false;
    }

    // 259 is backspace.
    public boolean keyPressed(int key, int scanCode, int modifiers) {
        // Only backspace is handled here. Minecraft's EditBox also acts on delete, arrows, home,
        // end and clipboard shortcuts, and it edits at its cursor rather than at the end of the
        // text.
        if (!visible || !focused || key != 259) return false;
        if (!value.isEmpty()) setValue(value.substring(0, value.length() - 1));
        return true;
    }

    public boolean charTyped(char character, int modifiers) {
        if (!visible || !focused || character < ' ' || character == 127 || character == '§') return false;
        String text = value + character;
        if (text.length() <= maxLength) setValue(text);
        return true;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (!visible) return;
        graphics.fill(x, y, x + width, y + height, focused ? 0xFFFFFFFF : 0xFFA0A0A0);
        graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF000000);
        graphics.drawString(font, Component.literal(value), x + 4, y + (height - 8) / 2, textColor);
    }
}
