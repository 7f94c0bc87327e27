/*
 * Finds the shield-amulet stack a player has equipped through the Curios API, which it reaches by
 * reflection, and returns the EMPTY static field of ItemStack when there is none. findShield
 * resolves the registered item and the player's Curios inventory, then asks scanHandler to walk
 * two item handlers in turn: the equipped-curios handler first, then the stacks handler of each
 * slot in the curios map. Every failure, from a missing class to a missing method, is caught and
 * also ends in empty().
 */
package com.lanlanex.mod.megafix;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.Optional;

public final class ShieldEquippedFix {
    private ShieldEquippedFix() {}

    /**
     * A null player, a null registered item, or Curios classes that cannot be loaded (caught by
     * the outer catch) all return empty().
     */
    public static Object findShield(Object player) {
        try {
            if (player == null) {
                return empty();
            }

            Object shieldItem = R.call(
                R.statField("com.lanlanex.mod.block.ModBlocks", "SHIELD_AMULET"),
                "get"
            );

            if (shieldItem == null) {
                return empty();
            }

            // Both classes are loaded through the player's own class loader so they match the
            // classes the game uses; passing false skips their static initialisers.
            ClassLoader loader = player.getClass().getClassLoader();

            Class<?> curiosApiClass = Class.forName(
                "top.theillusivec4.curios.api.CuriosApi",
                false,
                loader
            );

            Class<?> livingEntityClass = Class.forName(
                "net.minecraft.world.entity.LivingEntity",
                false,
                loader
            );

            Method getInventory = curiosApiClass.getMethod(
                "getCuriosInventory",
                livingEntityClass
            );

            Object optional = getInventory.invoke(null, player);

            // getCuriosInventory yields an Optional; anything else, or an empty Optional, means no
            // inventory to search.
            if (!(optional instanceof Optional<?> opt) || opt.isEmpty()) {
                return empty();
            }

            Object inventory = opt.get();

            // Each search has its own catch, so if the first one throws, for example because
            // getEquippedCurios is absent, the slot-map search still runs.
            try {
                Object equipped = inventory.getClass()
                    .getMethod("getEquippedCurios")
                    .invoke(inventory);

                Object direct = scanHandler(equipped, shieldItem);

                if (direct != null) {
                    return direct;
                }
            } catch (Throwable ignored) {
            }

            try {
                Object map = inventory.getClass()
                    .getMethod("getCurios")
                    .invoke(inventory);

                if (map instanceof Map<?, ?> curiosMap) {
                    // The first matching stack in the map's iteration order is returned.
                    for (Object slotHandler : curiosMap.values()) {
                        Object handler = slotHandler.getClass()
                            .getMethod("getStacks")
                            .invoke(slotHandler);

                        Object found = scanHandler(handler, shieldItem);

                        if (found != null) {
                            return found;
                        }
                    }
                }
            } catch (Throwable ignored) {
            }
        } catch (Throwable ignored) {
        }

        return empty();
    }

    /**
     * Reads getSlots and getStackInSlot(int) from the handler and returns the first non-empty
     * stack whose item matches, or null when the handler is null or nothing matches; reflection
     * exceptions go to the caller's catch blocks.
     */
    private static Object scanHandler(Object handler, Object shieldItem) throws Exception {
        if (handler == null) {
            return null;
        }

        Method getSlots = handler.getClass().getMethod("getSlots");
        Method getStackInSlot = handler.getClass().getMethod(
            "getStackInSlot",
            int.class
        );

        int slots = ((Number) getSlots.invoke(handler)).intValue();

        for (int i = 0; i < slots; i++) {
            Object stack = getStackInSlot.invoke(handler, i);

            if (stack == null || R.b(stack, "isEmpty")) {
                continue;
            }

            Object item = R.call(stack, "getItem");

            // Compares by identity first, then by equals for distinct but equal objects.
            if (item == shieldItem || item != null && item.equals(shieldItem)) {
                return stack;
            }
        }

        return null;
    }

    private static Object empty() {
        return R.statField(
            "net.minecraft.world.item.ItemStack",
            "EMPTY"
        );
    }
}
