/*
 * Finds, spawns, reads, updates and removes item display entities that show an item at a block,
 * marked with a string tag so they can be found again. Spawning builds the display entity through
 * reflection, loads its transform and rendering settings from an NBT compound, then sets its
 * position, flags and item, and adds it to the level. Reading and writing the item also go through
 * reflection, trying a small set of method names. Failures are swallowed and reported as null or
 * false instead of being thrown.
 */
package com.lanlanex.mod.feature;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

public final class PhysicalItemDisplayStorage {
    private PhysicalItemDisplayStorage() {
    }

    public static Entity find(ServerLevel level, BlockPos pos, String tag) {
        // The search box reaches 0.7 blocks outside the block horizontally and below it, and 2.2
        // above its base, so displays offset upward are still found.
        AABB box = new AABB(pos.getX() - 0.7D, pos.getY() - 0.7D, pos.getZ() - 0.7D, pos.getX() + 1.7D, pos.getY() + 2.2D, pos.getZ() + 1.7D);
        for (Entity entity : level.getEntities((Entity) null, box)) {
            // Returns the first live entity carrying the tag, in the level's iteration order.
            if (!entity.isRemoved() && entity.getTags() != null && entity.getTags().contains(tag)) return entity;
        }
        return null;
    }

    public static Entity spawn(ServerLevel level, BlockPos pos, ItemStack stack, String tag, double xOffset, double yOffset, double zOffset, float scale) {
        try {
            Class<?> displayClass = Class.forName("net.minecraft.world.entity.Display$ItemDisplay");
            Class<?> entityTypeClass = Class.forName("net.minecraft.world.entity.EntityType");
            Object itemDisplayType = entityTypeClass.getField("ITEM_DISPLAY").get(null);
            Object created = null;
            // Uses the first public constructor that takes the item display entity type and a
            // Level.
            for (Constructor<?> constructor : displayClass.getConstructors()) {
                Class<?>[] params = constructor.getParameterTypes();
                if (params.length == 2 && params[0].isInstance(itemDisplayType) && params[1].getName().equals("net.minecraft.world.level.Level")) {
                    created = constructor.newInstance(itemDisplayType, level);
                    break;
                }
            }
            // If no constructor matched, created stays null and nothing is spawned.
            if (!(created instanceof Entity entity)) return null;
            entity.addTag(tag);
            CompoundTag data = new CompoundTag();
            CompoundTag transform = new CompoundTag();
            // Shifts the model by half a block on each axis; both rotations are the identity
            // quaternion (0,0,0,1).
            transform.put("translation", floats(-0.5F, -0.5F, -0.5F));
            transform.put("left_rotation", floats(0.0F, 0.0F, 0.0F, 1.0F));
            transform.put("scale", floats(scale, scale, scale));
            transform.put("right_rotation", floats(0.0F, 0.0F, 0.0F, 1.0F));
            data.put("transformation", transform);
            // Fixed item display mode, a view range of 48, and shadows turned off.
            data.putString("item_display", "fixed");
            data.putFloat("view_range", 48.0F);
            data.putFloat("shadow_radius", 0.0F);
            data.putFloat("shadow_strength", 0.0F);
            // invokeLoad ignores its own failures, so if loading fails the entity keeps its
            // defaults and spawning continues.
            invokeLoad(created, data);
            // Set after the load, which reads a missing position and missing flags as 0 and false.
            entity.setPos(pos.getX() + xOffset, pos.getY() + yOffset, pos.getZ() + zOffset);
            entity.setNoGravity(true);
            entity.setInvulnerable(true);
            // Shows a copy of the caller's stack; if no setter worked, the entity is returned as
            // null before it is added to the level.
            if (!setItem(entity, stack.copy())) return null;
            // If the level refuses the entity, the result is null.
            return level.addFreshEntity(entity) ? entity : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    public static ItemStack item(Entity entity) {
        if (entity == null) return null;
        // Tries the public no-argument getItemStack first and then getItem, and returns the first
        // one that yields an ItemStack.
        for (String name : new String[]{"getItemStack", "getItem"}) {
            try {
                Object value = entity.getClass().getMethod(name).invoke(entity);
                if (value instanceof ItemStack stack) return stack;
            } catch (Throwable ignored) {
            }
        }
        return null;
    }

    public static boolean setItem(Entity entity, ItemStack stack) {
        if (entity == null) return false;
        // Scans the public methods for a setItemStack or setItem that takes exactly one ItemStack;
        // the order of getMethods is unspecified, so if both exist either may be used.
        for (Method method : entity.getClass().getMethods()) {
            if (method.getParameterCount() == 1 && method.getParameterTypes()[0] == ItemStack.class) {
                if (method.getName().equals("setItemStack") || method.getName().equals("setItem")) {
                    try {
                        // Stops at the first call that succeeds; a call that throws moves on to
                        // the next candidate.
                        method.invoke(entity, stack);
                        return true;
                    } catch (Throwable ignored) {
                    }
                }
            }
        }
        return false;
    }

    public static void discard(Entity entity) {
        // Null and already-removed entities are left alone.
        if (entity != null && !entity.isRemoved()) entity.discard();
    }

    private static void invokeLoad(Object entity, CompoundTag data) {
        try {
            // Looks up a public load(CompoundTag) on the runtime class and ignores any failure.
            entity.getClass().getMethod("load", CompoundTag.class).invoke(entity, data);
        } catch (Throwable ignored) {
        }
    }

    private static ListTag floats(float... values) {
        ListTag list = new ListTag();
        // Adds the floats to the list in argument order.
        for (float value : values) list.add(FloatTag.valueOf(value));
        return list;
    }
}
