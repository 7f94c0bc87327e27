/*
 * Builds a fresh shield amulet that does not stack, whose 500 durability holds its charge.
 */
package com.lanlanex.mod.item;

import java.util.function.Supplier;

import net.minecraft.world.item.Item;

public final class ShieldAmuletSupplier implements Supplier<Item> {
    @Override public Item get() { return new ShieldAmuletItem(new Item.Properties().stacksTo(1).durability(ShieldAmuletItem.MAX_CHARGE)); }
}
