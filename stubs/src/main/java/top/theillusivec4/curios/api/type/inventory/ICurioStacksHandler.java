// Stand-in for Curios API top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler (not the real library): the slots of one curio type (necklace, ring, ...).
package top.theillusivec4.curios.api.type.inventory;

import net.neoforged.neoforge.items.ItemStackHandler;

public class ICurioStacksHandler {
    private ItemStackHandler stacks = new ItemStackHandler(0);

    public ItemStackHandler getStacks() {
        return stacks;
    }

    public int getSlots() {
        return stacks.getSlots();
    }

    /** Grows to at least the given number of slots, keeping what is there. */
    public void ensureSlots(int count) {
        if (count > stacks.getSlots()) {
            ItemStackHandler grown = new ItemStackHandler(count);
            for (int i = 0; i < stacks.getSlots(); i++) {
                grown.setStackInSlot(i, stacks.getStackInSlot(i));
            }
            stacks = grown;
        }
    }
}
