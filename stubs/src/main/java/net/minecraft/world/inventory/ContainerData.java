// Stand-in for Minecraft 1.21.1 net.minecraft.world.inventory.ContainerData (not the real game): numbered int values a menu shows.
package net.minecraft.world.inventory;

public interface ContainerData {
    int get(int index);

    void set(int index, int value);

    int getCount();
}
