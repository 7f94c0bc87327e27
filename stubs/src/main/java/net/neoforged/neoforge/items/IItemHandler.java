// Stand-in for NeoForge 21.1 net.neoforged.neoforge.items.IItemHandler (not the real loader): a fixed number of item slots.
package net.neoforged.neoforge.items;

import net.minecraft.world.item.ItemStack;

public interface IItemHandler {
    int getSlots();

    ItemStack getStackInSlot(int slot);
}
