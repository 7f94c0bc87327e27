// Stand-in for Minecraft 1.21.1 net.minecraft.world.inventory.AbstractContainerMenu (not the real game): a menu's slots, data values and button/transfer hooks.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final List<Slot> slots = new ArrayList<>();
    /** What each slot held at the last broadcastChanges. */
    private final List<ItemStack> lastSlots = new ArrayList<>();
    /** What the other side was last told each slot holds. */
    private final List<ItemStack> remoteSlots = new ArrayList<>();
    private final List<ContainerData> dataSlots = new ArrayList<>();
    /** The client's menu for this server menu (same process); broadcastChanges hands it the data values. */
    private AbstractContainerMenu remote;
    private final MenuType<?> menuType;
    public final int containerId;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        return menuType;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        lastSlots.add(ItemStack.EMPTY);
        remoteSlots.add(ItemStack.EMPTY);
        return slot;
    }

    protected void addDataSlots(ContainerData data) {
        dataSlots.add(data);
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    public boolean clickMenuButton(Player player, int id) {
        return false;
    }

    public void setRemote(AbstractContainerMenu remote) {
        this.remote = remote;
    }

    /** A data value the other side sent, by its number across all added ContainerData. */
    public void setData(int id, int value) {
        for (ContainerData data : dataSlots) {
            if (id < data.getCount()) {
                data.set(id, value);
                return;
            }
            id -= data.getCount();
        }
    }

    /** Records the current slot contents as sent, and sends the data values to the client's menu. */
    public void broadcastChanges() {
        int id = 0;
        if (remote != null) for (ContainerData data : dataSlots) for (int i = 0; i < data.getCount(); i++) remote.setData(id++, data.get(i));
        for (int i = 0; i < slots.size() && i < lastSlots.size(); i++) {
            ItemStack current = slots.get(i).getItem();
            if (!ItemStack.matches(current, lastSlots.get(i))) {
                lastSlots.set(i, current.copy());
                remoteSlots.set(i, current.copy());
            }
        }
    }

    public void removed(Player player) {
    }

    /** Merges into matching stacks first, then into empty slots that accept it; true if anything moved. */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int step = 0; step < end - start && !stack.isEmpty(); step++) {
                Slot slot = slots.get(reverse ? end - 1 - step : start + step);
                ItemStack there = slot.getItem();
                if (pass == 0 && !there.isEmpty() && ItemStack.isSameItemSameComponents(stack, there)) {
                    int room = slot.getMaxStackSize(there) - there.getCount();
                    int amount = Math.min(room, stack.getCount());
                    if (amount > 0) {
                        there.grow(amount);
                        stack.shrink(amount);
                        slot.setChanged();
                        moved = true;
                    }
                } else if (pass == 1 && there.isEmpty() && slot.mayPlace(stack)) {
                    slot.set(stack.split(slot.getMaxStackSize(stack)));
                    moved = true;
                }
            }
        }
        return moved;
    }
}
