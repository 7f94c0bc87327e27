/*
 * Subscribes to server events for generator modules: block right-clicks go to GeneratorModuleFix,
 * and the tick handler does nothing. Private helpers map the five module items to slots 0–4. They
 * keep per-block module levels both in an in-memory map keyed by dimension and position and in the
 * block entity's persistent data under EFModule0 to EFModule4. They also reach block-entity
 * members through reflection, silently ignoring every failure.
 */
package com.lanlanex.mod.item;

import com.lanlanex.mod.blockentity.EnergyFieldBlockEntity;
import com.lanlanex.mod.feature.FeatureRegistry;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = "energyfield")
public final class GeneratorModuleEvents {
    private static final Map<String, Entry> TRACKED = new HashMap<>();
    /**
     * Five module levels per block, keyed by key(); being static, it is shared by every dimension
     * and lasts for the whole process.
     */
    private static final Map<String, int[]> FALLBACK = new HashMap<>();

    private GeneratorModuleEvents() {
    }

    @SuppressWarnings("unchecked")
    @SubscribeEvent
    public static void onRightClick(PlayerInteractEvent.RightClickBlock event) { com.lanlanex.mod.megafix.GeneratorModuleFix.onRightClick(event); }


    /**
     * The returned index is the slot used in the level arrays: range 0, power 1, cooling 2,
     * recovery 3, colour 4, and -1 for any other item.
     */
    private static int moduleType(Item item) {
        if (item == FeatureRegistry.RANGE_MODULE) return 0;
        if (item == FeatureRegistry.POWER_MODULE) return 1;
        if (item == FeatureRegistry.COOLING_MODULE) return 2;
        if (item == FeatureRegistry.RECOVERY_MODULE) return 3;
        if (item == FeatureRegistry.COLOR_MODULE) return 4;
        return -1;
    }

    private static String moduleName(int type) {
        return switch (type) {
            case 0 -> "";
            case 1 -> "";
            case 2 -> "";
            case 3 -> "";
            default -> "";
        };
    }

    @SuppressWarnings("unchecked")
    @SubscribeEvent
    public static void onTick(ServerTickEvent.Post event) {
    }

    /**
     * Invokes the first public one-argument getBlockEntity(BlockPos) found on the level's runtime
     * class; returns null if none matches or the call throws.
     */
    private static Object getBlockEntity(ServerLevel level, BlockPos pos) {
        try {
            for (Method method : level.getClass().getMethods()) {
                if (method.getName().equals("getBlockEntity") && method.getParameterCount() == 1 && method.getParameterTypes()[0] == BlockPos.class) {
                    return method.invoke(level, pos);
                }
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    private static int[] levels(ServerLevel level, BlockPos pos, EnergyFieldBlockEntity be) {
        // computeIfAbsent yields the cached array itself, zero-filled on first use, so the values
        // read below also overwrite the cache.
        int[] result = FALLBACK.computeIfAbsent(key(level, pos), ignored -> new int[5]);
        try {
            Object tag = be.getClass().getMethod("getPersistentData").invoke(be);
            if (tag instanceof CompoundTag compound) {
                for (int i = 0; i < 5; i++) {
                    // Slots 0–3 are clamped to 0..3 and the colour slot to 0..5, so a stored 7 in
                    // slot 1 reads as 3 and -2 as 0. A missing key reads as 0 through getInt. If
                    // getPersistentData fails, the cached values are returned unchanged.
                    result[i] = Math.max(0, Math.min(i == 4 ? 5 : 3, compound.getInt("EFModule" + i)));
                }
            }
        } catch (Throwable ignored) {
        }
        return result;
    }

    private static void saveLevels(ServerLevel level, BlockPos pos, EnergyFieldBlockEntity be, int[] values) {
        // The cache keeps a clone, so later edits to the caller's array do not reach it; values
        // are written without clamping.
        FALLBACK.put(key(level, pos), values.clone());
        try {
            Object tag = be.getClass().getMethod("getPersistentData").invoke(be);
            if (tag instanceof CompoundTag compound) {
                for (int i = 0; i < 5; i++) compound.putInt("EFModule" + i, values[i]);
            }
        } catch (Throwable ignored) {
        }
    }

    private static void setEnergy(EnergyFieldBlockEntity be, int value) {
        try {
            // getDeclaredField searches only the runtime class itself. Any failure skips the write
            // and the setChanged call together.
            Field field = be.getClass().getDeclaredField("energyStored");
            field.setAccessible(true);
            field.setInt(be, value);
            be.getClass().getMethod("setChanged").invoke(be);
        } catch (Throwable ignored) {
        }
    }

    private static void invokeRepair(EnergyFieldBlockEntity be, ServerLevel level, int moduleLevel) {
        try {
            // Looks up repairFieldBatch(Level, int) among declared methods, so a non-public method
            // is still reached after setAccessible.
            Method method = be.getClass().getDeclaredMethod("repairFieldBatch", Class.forName("net.minecraft.world.level.Level"), int.class);
            method.setAccessible(true);
            method.invoke(be, level, moduleLevel);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Works on any object that has a public setCanceled(boolean); does nothing otherwise.
     */
    private static void cancelReflective(Object event) {
        try {
            event.getClass().getMethod("setCanceled", boolean.class).invoke(event, true);
        } catch (Throwable ignored) {
        }
    }

    private static String key(ServerLevel level, BlockPos pos) {
        // For position (10, 64, -5) the key is the dimension id followed by ":10:64:-5".
        return dimension(level) + ":" + pos.getX() + ":" + pos.getY() + ":" + pos.getZ();
    }

    private static String dimension(ServerLevel level) {
        try {
            Object key = level.getClass().getMethod("dimension").invoke(level);
            Object id = key.getClass().getMethod("location").invoke(key);
            // The id is turned into text with String.valueOf; if any lookup throws, the dimension
            // part becomes an empty string.
            return String.valueOf(id);
        } catch (Throwable ignored) {
            return "";
        }
    }

    private record Entry(ServerLevel level, BlockPos pos, EnergyFieldBlockEntity be) {
    }
}
