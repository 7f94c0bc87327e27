/*
 * Container menu for the energy field block: a battery slot limited to three bucket items, 27
 * player inventory slots, 9 hotbar slots and ten synced ints. On the server the ints come from
 * GeneratorData, which reads the block entity each time it is asked. On the client the block
 * position is read from the buffer and a plain SimpleContainerData of the same size is filled by
 * vanilla data-slot sync. quickMoveStack relies on slot order: battery first, then inventory, then
 * hotbar.
 */
package com.lanlanex.mod.gui;

import com.lanlanex.mod.block.ModBlocks;
import com.lanlanex.mod.blockentity.EnergyFieldBlockEntity;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

/**
 * EnergyField GUI menu — one battery slot that accepts energy fluid buckets,
 * plus the player inventory and hotbar.
 */
public class EnergyFieldMenu extends AbstractContainerMenu {
    /**
     * May be null on the client when no block entity is found at the sent position; stillValid
     * then returns false.
     */
    private final EnergyFieldBlockEntity blockEntity;
    private final ContainerData data;

    /** Client-side constructor using RegistryFriendlyByteBuf */
    public EnergyFieldMenu(int containerId, Inventory playerInv, RegistryFriendlyByteBuf buf) {
        // The block position must be the first thing in the buffer. The cast passes a null result
        // through unchanged, which skips the battery slot below.
        this(containerId, playerInv,
                (EnergyFieldBlockEntity) playerInv.player.level().getBlockEntity(buf.readBlockPos()),
                new SimpleContainerData(10));
    }

    /** Server-side constructor */
    public EnergyFieldMenu(int containerId, Inventory playerInv, EnergyFieldBlockEntity blockEntity) {
        // Server values are read live from the block entity, so the client receives fresh values
        // on each menu sync.
        this(containerId, playerInv, blockEntity, new GeneratorData(blockEntity));
    }

    public EnergyFieldMenu(int containerId, Inventory playerInv,
                            EnergyFieldBlockEntity blockEntity, ContainerData data) {
        super(ModMenuTypes.ENERGY_FIELD_MENU.get(), containerId);
        this.blockEntity = blockEntity;
        this.data = data;

        // ── Battery slot — accepts energy fluid buckets only ──
        if (blockEntity != null) {
            // Added first, so when present it is menu slot 0, the index quickMoveStack treats as
            // the generator side.
            this.addSlot(new BatterySlot(blockEntity.getItemHandler(), 0, 220, 111));
        }

        // Sync data slots
        this.addDataSlots(data);

        // ── Player inventory (3 rows) ──
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Inventory indices start at 9 because 0-8 are the hotbar. For example, row 1, col
                // 2 gives index 20 at x 83, y 182.
                this.addSlot(new Slot(playerInv, col + row * 9 + 9, 47 + col * 18, 164 + row * 18));
            }
        }
        // ── Hotbar ──
        for (int col = 0; col < 9; col++) {
            // Hotbar uses inventory indices 0-8 in one row below the main inventory.
            this.addSlot(new Slot(playerInv, col, 47 + col * 18, 222));
        }
    }

    // ─── Data accessors (client-side) ───
    public void setData(int index, int value) { data.set(index, value); }
    public int getData(int index) { return data.get(index); }
    /**
     * Indices match GeneratorData.get: 0 shape, 1 radius, 2 color, 3 active, 4 energy, 5 cloak, 6
     * glow, 7 eco, 8 manual, 9 ship protection. Flags travel as 0 or 1, and index 7 is reachable
     * only through getData.
     */
    public int getShape() { return data.get(0); }
    public int getRadius() { return data.get(1); }
    public int getColor() { return data.get(2); }
    public boolean isActive() { return data.get(3) != 0; }
    public int getEnergyStored() { return data.get(4); }
    public boolean isCloak() { return data.get(5) != 0; }
    public boolean isGlowMode() { return data.get(6) != 0; }
    public boolean isManualMode() { return data.get(8) != 0; }
    public boolean isShipProtectionMode() { return data.get(9) != 0; }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        ItemStack result = ItemStack.EMPTY;
        Slot slot = this.slots.get(index);
        if (slot == null || !slot.hasItem()) return result;
        ItemStack stack = slot.getItem();
        result = stack.copy();

        // From slot 0 the stack goes to 1-36 (end exclusive 37), filled from the end first because
        // reverse is true. Any other slot tries only slot 0, where BatterySlot.mayPlace rejects
        // anything but the three buckets.
        if (index < 1) {
            // Generator → player inventory
            if (!this.moveItemStackTo(stack, 1, 37, true)) return ItemStack.EMPTY;
        } else {
            // Player → battery slot
            if (!this.moveItemStackTo(stack, 0, 1, false)) return ItemStack.EMPTY;
        }

        // moveItemStackTo shrinks the stack in place; an emptied source is cleared and a partial
        // move marks the slot changed. Returning EMPTY on failure stops the caller's shift-click
        // loop.
        if (stack.isEmpty()) slot.set(ItemStack.EMPTY);
        else slot.setChanged();
        return result;
    }

    @Override
    public boolean stillValid(Player player) {
        return blockEntity != null && Container.stillValidBlockEntity(blockEntity, player);
    }

    public EnergyFieldBlockEntity getBlockEntity() {
        return blockEntity;
    }

    private static final class BatterySlot extends SlotItemHandler {
        BatterySlot(IItemHandler handler, int index, int x, int y) {
            super(handler, index, x, y);
        }
        @Override
        public boolean mayPlace(ItemStack stack) {
            // Only the low, medium and high energy fluid buckets pass; every other item is
            // refused.
            return stack.is(ModBlocks.ENERGY_FLUID_LOW_BUCKET.get())
                    || stack.is(ModBlocks.ENERGY_FLUID_MED_BUCKET.get())
                    || stack.is(ModBlocks.ENERGY_FLUID_HIGH_BUCKET.get());
        }
    }

    // ─── Synced data container ───
    private static final class GeneratorData implements ContainerData {
        private final EnergyFieldBlockEntity entity;
        GeneratorData(EnergyFieldBlockEntity entity) { this.entity = entity; }

        @Override
        public int get(int index) {
            // Returns 0 for every index when there is no block entity.
            if (entity == null) return 0;
            return switch (index) {
                case 0 -> entity.getFieldShape();
                case 1 -> entity.getFieldRadius();
                case 2 -> entity.getFieldColor();
                case 3 -> entity.isActive() ? 1 : 0;
                case 4 -> entity.getEnergyStored();
                case 5 -> entity.isCloakMode() ? 1 : 0;
                case 6 -> entity.isGlowMode() ? 1 : 0;
                case 7 -> entity.isEcoMode() ? 1 : 0;
                case 8 -> entity.isManualMode() ? 1 : 0;
                case 9 -> entity.isShipProtectionMode() ? 1 : 0;
                default -> 0;
            };
        }
        @Override
        public void set(int index, int value) {}
        @Override
        public int getCount() { return 10; }
    }
}
