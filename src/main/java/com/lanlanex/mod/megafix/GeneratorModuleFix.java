/*
 * Routes generator right-click events and generator ticks to GeneratorUpgradeFix, and holds
 * private reflective helpers for generator module logic: a cooldown-limited shock, entity and
 * projectile tests, section restoration near a generator, and cached lookups into
 * GeneratorModuleEvents and SectionalFieldManager. The four Method fields are resolved on first
 * use and reused afterwards. Shock cooldowns sit in a synchronized weak map keyed by the entity
 * object, so entries may be dropped once an entity is garbage collected.
 */
package com.lanlanex.mod.megafix;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/** Generator module handling: delegates clicks and ticking, and holds reflective helpers. */
public final class GeneratorModuleFix {
    /**
     * Values are wall-clock millisecond times from which the entity may be shocked again.
     */
    private static final Map<Object, Long> SHOCK_COOLDOWN = Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Lazily resolved reflective handles; null means not looked up yet.
     */
    private static volatile Method MODULE_TYPE;
    private static volatile Method LEVELS;
    private static volatile Method SAVE_LEVELS;
    private static volatile Method RESTORE_SECTION;

    private GeneratorModuleFix() {}

    /**
     * Both public entry points forward their arguments unchanged to GeneratorUpgradeFix.
     */
    public static void onRightClick(Object event) {
        GeneratorUpgradeFix.onRightClick(event);
    }

    public static void tickGenerator(Object level, Object pos, Object generator) {
        GeneratorUpgradeFix.tick(level, pos, generator);
    }

    /**
     * Damage scales linearly with strength, so strength 2 deals 3.0. Magic damage is preferred
     * with generic as the fallback, and hurt is tried when the hurtServer call returns false.
     */
    private static void shock(Object level, Object player, int strength) {
        long now = System.currentTimeMillis();
        Long ready = SHOCK_COOLDOWN.get(player);
        if (ready != null && ready > now) return;
        // At most one pulse every 500 ms per entity.
        SHOCK_COOLDOWN.put(player, now + 500L);
        Object sources = R.call(level, "damageSources");
        Object src = R.call(sources, "magic");
        if (src == null) src = R.call(sources, "generic");
        float damage = 1.5f * strength;
        if (!R.callVoid(player, "hurtServer", level, src, damage))
            R.callVoid(player, "hurt", src, damage);
    }


    /**
     * Compares class names up the superclass chain rather than loading LivingEntity.
     */
    private static boolean isLiving(Object entity) {
        for (Class<?> current = entity.getClass(); current != null; current = current.getSuperclass())
            if (current.getName().equals("net.minecraft.world.entity.LivingEntity")) return true;
        return false;
    }
    /**
     * Substring test on a class name: any name containing one of the four words counts, such as
     * SmallFireball.
     */
    private static boolean isProjectile(String name) {
        return name.contains("Projectile") || name.contains("Arrow") || name.contains("Fireball") || name.contains("Throwable");
    }

    /**
     * Invokes the first two-parameter getEntities whose second parameter is AABB, with null as the
     * first argument; returns null when none is found or the call fails.
     */
    private static Object getEntities(Object level, Object aabb) {
        try {
            for (Class<?> current = level.getClass(); current != null; current = current.getSuperclass()) {
                for (Method method : current.getDeclaredMethods()) {
                    Class<?>[] p = method.getParameterTypes();
                    if (!method.getName().equals("getEntities") || p.length != 2
                            || !p[1].getName().equals("net.minecraft.world.phys.AABB")) continue;
                    method.setAccessible(true);
                    return method.invoke(level, null, aabb);
                }
            }
        } catch (Throwable ignored) {}
        return null;
    }

    /**
     * Restores broken sections whose origin lies within the generator's field radius plus 6, using
     * at least 8 as the radius. Example: a field radius of 5 gives 8 + 6 = 14, so a section 10
     * blocks east and 10 up (distance squared 200 against 196) is skipped.
     */
    private static void reconstruct(Object level, Object origin, Object be, int energyLevel) {
        try {
            Class<?> manager = R.c("com.lanlanex.mod.feature.SectionalFieldManager");
            Object raw = R.field(manager, "SECTIONS");
            if (!(raw instanceof Map<?, ?> sections) || sections.isEmpty()) return;
            int radius = Math.max(8, R.i(be, "getFieldRadius")) + 6;
            int restored = 0;
            // Iterates a snapshot of the entries, so changes to SECTIONS during the loop do not
            // affect it.
            for (Map.Entry<?, ?> entry : new ArrayList<>(sections.entrySet())) {
                Object instance = entry.getValue();
                // Identity comparison: only sections of this exact level object are considered.
                if (instance == null || R.call(instance, "level") != level) continue;
                Object broken = R.call(instance, "brokenBlocks");
                if (!(broken instanceof Map<?, ?> map) || map.isEmpty()) continue;
                Object center = R.call(instance, "origin");
                double dx = R.i(center, "getX") - R.i(origin, "getX");
                double dy = R.i(center, "getY") - R.i(origin, "getY");
                double dz = R.i(center, "getZ") - R.i(origin, "getZ");
                if (dx * dx + dy * dy + dz * dz > radius * radius) continue;
                Method restore = restoreSection();
                // If restoreSection cannot be found, nothing further is attempted.
                if (restore == null) return;
                restore.invoke(null, String.valueOf(entry.getKey()), instance, true);
                // Restores at most energyLevel sections per call.
                if (++restored >= energyLevel) break;
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Resolved once against the Item parameter type and cached; exceptions propagate to the
     * caller, unlike the swallowing helpers.
     */
    private static int moduleType(Object item) throws Exception {
        Method method = MODULE_TYPE;
        if (method == null) {
            method = R.c("com.lanlanex.mod.item.GeneratorModuleEvents").getDeclaredMethod("moduleType", R.c("net.minecraft.world.item.Item"));
            method.setAccessible(true); MODULE_TYPE = method;
        }
        return ((Number) method.invoke(null, item)).intValue();
    }

    /**
     * Looks up GeneratorModuleEvents.levels by its exact ServerLevel, BlockPos and
     * EnergyFieldBlockEntity signature on first use.
     */
    private static int[] levels(Object level, Object pos, Object be) throws Exception {
        Method method = LEVELS;
        if (method == null) {
            method = R.c("com.lanlanex.mod.item.GeneratorModuleEvents").getDeclaredMethod("levels",
                    R.c("net.minecraft.server.level.ServerLevel"), R.c("net.minecraft.core.BlockPos"),
                    R.c("com.lanlanex.mod.blockentity.EnergyFieldBlockEntity"));
            method.setAccessible(true); LEVELS = method;
        }
        return (int[]) method.invoke(null, level, pos, be);
    }

    /**
     * Same lookup and caching as levels, with the int array added as a fourth parameter.
     */
    private static void saveLevels(Object level, Object pos, Object be, int[] values) throws Exception {
        Method method = SAVE_LEVELS;
        if (method == null) {
            method = R.c("com.lanlanex.mod.item.GeneratorModuleEvents").getDeclaredMethod("saveLevels",
                    R.c("net.minecraft.server.level.ServerLevel"), R.c("net.minecraft.core.BlockPos"),
                    R.c("com.lanlanex.mod.blockentity.EnergyFieldBlockEntity"), int[].class);
            method.setAccessible(true); SAVE_LEVELS = method;
        }
        method.invoke(null, level, pos, be, values);
    }

    /**
     * Matches by name and a parameter count of 3 only, taking the first declared match; a failed
     * search is not cached and is repeated on the next call.
     */
    private static Method restoreSection() {
        Method cached = RESTORE_SECTION;
        if (cached != null) return cached;
        for (Method candidate : R.c("com.lanlanex.mod.feature.SectionalFieldManager").getDeclaredMethods()) {
            if (!candidate.getName().equals("restoreSection") || candidate.getParameterCount() != 3) continue;
            candidate.setAccessible(true); RESTORE_SECTION = candidate; return candidate;
        }
        return null;
    }

    private static void cancel(Object event) {
        if (!R.callVoid(event, "setCanceled", true)) R.callVoid(event, "setCanceled", Boolean.TRUE);
    }

    private static String moduleName(int type) {
        return LaserAndFieldHooks.generatorModuleName(type);
    }
    /**
     * Any level other than 1 or 2, including 0, gives III.
     */
    private static String roman(int level) { return level == 1 ? "" : level == 2 ? "II" : "III"; }
}
