// Stand-in for Minecraft 1.21.1 net.minecraft.core.component.DataComponents (not the real game): the item data kinds the mod uses.
package net.minecraft.core.component;

import net.minecraft.world.item.component.CustomData;

public final class DataComponents {
    public static final DataComponentType<CustomData> CUSTOM_DATA = new DataComponentType<>("custom_data");

    private DataComponents() {
    }
}
