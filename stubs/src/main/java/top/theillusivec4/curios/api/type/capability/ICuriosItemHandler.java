// Stand-in for Curios API top.theillusivec4.curios.api.type.capability.ICuriosItemHandler (not the real library): one entity's curio slots by type, ticked with the entity.
package top.theillusivec4.curios.api.type.capability;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandlerModifiable;
import net.neoforged.neoforge.items.ItemStackHandler;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;

/**
 * This is a class here, whereas the Curios API declares ICuriosItemHandler as an interface.
 */
public class ICuriosItemHandler {
    private final LivingEntity wearer;
    private final Map<String, ICurioStacksHandler> curios = new LinkedHashMap<>();

    public ICuriosItemHandler(LivingEntity wearer) {
        this.wearer = wearer;
    }

    public Map<String, ICurioStacksHandler> getCurios() {
        return curios;
    }

    /** Puts a stack in slot index of the given curio type, making the slot if needed. */
    public void setEquippedCurio(String identifier, int index, ItemStack stack) {
        // The type is created and grown to index + 1 slots, so index 2 on a new type gives three
        // slots; the Curios handler instead changes nothing when the type or the index is missing.
        ICurioStacksHandler handler = curios.computeIfAbsent(identifier, id -> new ICurioStacksHandler());
        handler.ensureSlots(index + 1);
        handler.getStacks().setStackInSlot(index, stack);
    }

    /** All curio slots, type after type, as one handler. */
    public IItemHandlerModifiable getEquippedCurios() {
        return new Equipped(new ArrayList<>(curios.values()));
    }

    /** Each worn stack gets Item.inventoryTick with its slot index, not selected. */
    public void tick() {
        for (ICurioStacksHandler handler : new ArrayList<>(curios.values())) {
            ItemStackHandler stacks = handler.getStacks();
            for (int i = 0; i < stacks.getSlots(); i++) {
                ItemStack stack = stacks.getStackInSlot(i);
                if (!stack.isEmpty()) {
                    stack.getItem().inventoryTick(stack, wearer.level(), wearer, i, false);
                }
            }
        }
    }

    public static final class Equipped implements IItemHandlerModifiable {
        private final List<ICurioStacksHandler> handlers;

        Equipped(List<ICurioStacksHandler> handlers) {
            this.handlers = handlers;
        }

        @Override
        public int getSlots() {
            return handlers.stream().mapToInt(ICurioStacksHandler::getSlots).sum();
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            for (ICurioStacksHandler handler : handlers) {
                if (slot < handler.getSlots()) {
                    return handler.getStacks().getStackInSlot(slot);
                }
                slot -= handler.getSlots();
            }
            return ItemStack.EMPTY;
        }

        @Override
        public void setStackInSlot(int slot, ItemStack stack) {
            for (ICurioStacksHandler handler : handlers) {
                if (slot < handler.getSlots()) {
                    handler.getStacks().setStackInSlot(slot, stack);
                    return;
                }
                slot -= handler.getSlots();
            }
        }
    }
}
