/*
 * Reads module levels and beam colour from an item's custom data. raw is the single reader; level
 * clamps its result to the range 0 to 3, and color normalises it through BeamPalette. Installing a
 * module goes through LaserAndFieldHooks, which writes the same keys.
 */
package com.lanlanex.mod.item;

import com.lanlanex.mod.megafix.LaserAndFieldHooks;
import com.lanlanex.mod.tech.BeamPalette;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/**
 * Module levels installed in a handheld item, kept in its custom data as MRange, MPower, MCooling
 * and MRecovery (0 to 3), and its beam colour as BeamColor.
 */
public final class ModuleSupport {
    private ModuleSupport() {}

    /**
     * A null or empty stack gives 0. A key absent from the tag also gives 0, since
     * CompoundTag.getInt defaults to 0. copyTag copies the tag on every call, so the stack is
     * never changed here.
     */
    public static int raw(ItemStack stack, String key) {
        if (stack == null || stack.isEmpty()) return 0;
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getInt(key);
    }

    /**
     * Out-of-range stored values are clamped, not rejected: 5 reads as 3 and -2 as 0.
     */
    public static int level(ItemStack stack, String key) { return Math.max(0, Math.min(3, raw(stack, key))); }
    public static int range(ItemStack stack) { return level(stack, "MRange"); }
    public static int power(ItemStack stack) { return level(stack, "MPower"); }
    public static int cooling(ItemStack stack) { return level(stack, "MCooling"); }
    public static int recovery(ItemStack stack) { return level(stack, "MRecovery"); }
    public static int color(ItemStack stack) { return BeamPalette.normalize(raw(stack, "BeamColor")); }
    public static String colorName(int color) { return BeamPalette.taggedName(color); }
    /**
     * A null player counts as not sneaking, so module installation is skipped.
     */
    public static boolean isShift(Player player) { return player != null && player.isShiftKeyDown(); }

    public static boolean installFromOtherHand(Player player, InteractionHand hand, ItemStack stack) {
        return LaserAndFieldHooks.installModuleFromOtherHand(player, hand, stack);
    }
}
