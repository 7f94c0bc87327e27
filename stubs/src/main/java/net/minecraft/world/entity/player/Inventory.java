// Stand-in for Minecraft 1.21.1 net.minecraft.world.entity.player.Inventory (not the real game): a player's 36 main slots (0-8 hotbar), 4 armor slots and offhand.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public final List<ItemStack> items = slots(36);
    public final List<ItemStack> armor = slots(4);
    public final List<ItemStack> offhand = slots(1);
    /** Hotbar slot of the main hand. */
    public int selected;
    public final Player player;

    public Inventory(Player player) {
        this.player = player;
    }

    private static List<ItemStack> slots(int size) {
        return new ArrayList<>(Collections.nCopies(size, ItemStack.EMPTY));
    }

    public ItemStack getSelected() {
        return items.get(selected);
    }

    /** Container numbering: 0-35 main, 36-39 armor, 40 offhand. */
    @Override
    public int getContainerSize() {
        return items.size() + armor.size() + offhand.size();
    }

    @Override
    public ItemStack getItem(int slot) {
        List<ItemStack> list = compartment(slot);
        return list == null ? ItemStack.EMPTY : list.get(indexIn(slot));
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        List<ItemStack> list = compartment(slot);
        if (list != null) list.set(indexIn(slot), stack == null ? ItemStack.EMPTY : stack);
    }

    private List<ItemStack> compartment(int slot) {
        if (slot < 0) return null;
        if (slot < 36) return items;
        if (slot < 40) return armor;
        return slot == 40 ? offhand : null;
    }

    private static int indexIn(int slot) {
        return slot < 36 ? slot : slot < 40 ? slot - 36 : 0;
    }

    /** Fills matching main stacks, then empty main slots; the stack shrinks by what went in. True only if all of it went in. */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        for (ItemStack there : items) {
            if (stack.isEmpty()) break;
            if (!there.isEmpty() && ItemStack.isSameItemSameComponents(there, stack)) {
                int moved = Math.min(stack.getCount(), there.getMaxStackSize() - there.getCount());
                if (moved > 0) {
                    there.grow(moved);
                    stack.shrink(moved);
                }
            }
        }
        for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
            if (items.get(i).isEmpty()) items.set(i, stack.split(stack.getMaxStackSize()));
        }
        return stack.isEmpty();
    }

    /** Every stack hears inventoryTick; only the main-hand hotbar slot is "selected". */
    public void tick() {
        for (int i = 0; i < items.size(); i++) items.get(i).inventoryTick(player.level(), player, i, i == selected);
        for (int i = 0; i < armor.size(); i++) armor.get(i).inventoryTick(player.level(), player, i, false);
        for (int i = 0; i < offhand.size(); i++) offhand.get(i).inventoryTick(player.level(), player, i, false);
    }
}
