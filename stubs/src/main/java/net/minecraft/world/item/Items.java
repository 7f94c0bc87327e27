// Stand-in for Minecraft 1.21.1 net.minecraft.world.item.Items (not the real game): the vanilla items the mod reaches (registered as minecraft:<name>).
package net.minecraft.world.item;

public class Items {
    public static final Item AIR = new Item(new Item.Properties());
    public static final Item BUCKET = new Item(new Item.Properties().stacksTo(16));
}
