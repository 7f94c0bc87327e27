// Stand-in for Minecraft 1.21.1 net.minecraft.world.item.ItemDisplayContext (not the real game): where a held item is drawn.
package net.minecraft.world.item;

public enum ItemDisplayContext {
    THIRD_PERSON_LEFT_HAND,
    THIRD_PERSON_RIGHT_HAND,
    FIRST_PERSON_LEFT_HAND,
    FIRST_PERSON_RIGHT_HAND
}
