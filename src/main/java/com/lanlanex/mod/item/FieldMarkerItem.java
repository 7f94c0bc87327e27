/*
 * Stores a list of block positions on a marker stack, inside its custom-data NBT under
 * "MarkedPositions". Clicking a block goes to FieldMarkerFix.useOn. A sneaking right-click in the
 * air clears the list on the server, and the item name shows how many positions are stored. The
 * static load, save and clear helpers let other code read and rewrite the same list.
 */
package com.lanlanex.mod.item;

import com.lanlanex.mod.megafix.FieldMarkerFix;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

public class FieldMarkerItem extends Item {
    private static final String TAG_POSITIONS = "MarkedPositions";
    private static final int MAX_POSITIONS = 512;

    public FieldMarkerItem(Properties properties) {
        // Markers never stack, so each stored list belongs to exactly one item.
        super(properties.stacksTo(1));
    }

    @Override
public InteractionResult useOn(UseOnContext context) { return (InteractionResult) FieldMarkerFix.useOn(context); }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Clearing happens only on the server while sneaking; every other use passes so normal
        // handling continues.
        if (!level.isClientSide && player.isShiftKeyDown()) {
            clearPositions(stack);
            player.sendSystemMessage(com.lanlanex.mod.tech.LocalizedComponents.translatable("item.energyfield.field_marker.empty"));
            return InteractionResultHolder.success(stack);
        }
        return InteractionResultHolder.pass(stack);
    }

    @SuppressWarnings("deprecation")
    public static List<BlockPos> loadPositions(ItemStack stack) {
        List<BlockPos> positions = new ArrayList<>();
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        // A stack without any custom data reads as an empty list.
        if (data == null) return positions;
        // copyTag returns a copy, so reading here never changes the stack's component.
        CompoundTag tag = data.copyTag();
        if (!tag.contains(TAG_POSITIONS, Tag.TAG_LIST)) return positions;
        ListTag list = tag.getList(TAG_POSITIONS, Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            // An entry without a readable "pos" becomes BlockPos.ZERO instead of being dropped, so
            // the list length always matches the stored entry count.
            positions.add(NbtUtils.readBlockPos(list.getCompound(i), "pos").orElse(BlockPos.ZERO));
        }
        return positions;
    }

    public static void savePositions(ItemStack stack, List<BlockPos> positions) {
        // Each call rebuilds and replaces the whole list from the given positions, leaving other
        // custom-data keys in place; no size cap is applied here.
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            ListTag list = new ListTag();
            for (BlockPos pos : positions) {
                CompoundTag entry = new CompoundTag();
                entry.put("pos", NbtUtils.writeBlockPos(pos));
                list.add(entry);
            }
            tag.put(TAG_POSITIONS, list);
        });
    }

    public static void clearPositions(ItemStack stack) {
        // Only the position list is removed; any other custom data on the stack stays.
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.remove(TAG_POSITIONS));
    }

    @Override
    public Component getName(ItemStack stack) {
        // The full list is parsed on every name lookup; for example, three stored positions turn
        // the name into the base name followed by " [3]".
        int count = loadPositions(stack).size();
        if (count > 0) {
            return super.getName(stack).copy().append(com.lanlanex.mod.tech.LocalizedComponents.literal(" [" + count + "]"));
        }
        return super.getName(stack);
    }
}
