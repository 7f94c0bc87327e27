// Stand-in for Minecraft 1.21.1 net.minecraft.client.gui.components.events.ContainerEventHandler (not the real game): an element with children; a click focuses the text box under it and typed characters go to the focused box. Screens inherit these handlers without declaring them, as in the game.
package net.minecraft.client.gui.components.events;

import java.util.List;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Renderable;

public interface ContainerEventHandler {
    List<? extends Renderable> children();

    /** A text box that takes the click gets the focus and the other boxes lose it. */
    default boolean mouseClicked(double mouseX, double mouseY, int button) {
        EditBox clicked = null;
        for (Renderable widget : children()) if (clicked == null && widget instanceof EditBox box && box.mouseClicked(mouseX, mouseY, button)) clicked = box;
        if (clicked == null) return false;
        for (Renderable widget : children()) if (widget instanceof EditBox box) box.setFocused(box == clicked);
        return true;
    }

    default boolean charTyped(char character, int modifiers) {
        for (Renderable widget : children()) if (widget instanceof EditBox box && box.isFocused()) return box.charTyped(character, modifiers);
        return false;
    }
}
