/*
 * Applies shield module effects on each server tick to every online player for whom findShield
 * returns a non-empty shield. Cooling removes nearby projectiles, range shocks close entities, and
 * power pushes them away. Each stat comes from ModuleSupport and is 0 when not numeric. A weak,
 * synchronized map keeps each entity's shock cooldown in wall-clock milliseconds, so the cooldown
 * does not depend on tick rate.
 */
package com.lanlanex.mod.megafix;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public final class ModuleFix {

    /**
     * Weak keys let discarded entities be collected. Each entry blocks shocks for 500 ms and is
     * purged after 10 s.
     */
    private static final Map<Object, Long> SHOCK_COOLDOWN = Collections.synchronizedMap(new WeakHashMap<>());

    private ModuleFix() {}

    public static void tick(Object event) {
        Object server = R.call(event, "getServer");
        if (server == null) return;
        Object list = R.call(server, "getPlayerList");
        Object players = R.call(list, "getPlayers");
        if (!(players instanceof Iterable<?> iterable)) return;

        long now = System.currentTimeMillis();
        for (Object player : iterable) {
            Object shield = R.call(R.c("com.lanlanex.mod.item.ShieldSupport"), "findShield", player);
            if (shield == null || R.b(shield, "isEmpty")) continue;

            int range = stat(shield, "range");
            int power = stat(shield, "power");
            int cooling = stat(shield, "cooling");
            if (range + power + cooling <= 0) continue;

            Object level = R.call(player, "level");
            // The search box grows by 0.12 per range level, so range 2 reaches 1.39 blocks beyond
            // the bounding box.
            double reach = 1.15 + range * 0.12;
            Object box = R.call(R.call(player, "getBoundingBox"), "inflate", reach);
            Object nearby = R.call(level, "getEntities", player, box);
            if (!(nearby instanceof Iterable<?> entities)) continue;

            for (Object entity : entities) {
                String className = entity.getClass().getName();
                // Any entity whose class name contains Player is spared; the match is by name
                // only.
                if (className.contains("Player")) continue;

                // Projectile kinds are also found by class-name substrings, and they are removed
                // with no other effect.
                if (cooling > 0 && (className.contains("Projectile") || className.contains("Arrow") || className.contains("Fireball") || className.contains("Throwable"))) {
                    R.callVoid(entity, "discard");
                    continue;
                }

                double dx = R.d(entity, "getX") - R.d(player, "getX");
                double dz = R.d(entity, "getZ") - R.d(player, "getZ");
                double distance = Math.sqrt(dx * dx + dz * dz);
                // Only horizontal distance counts. Range 2 allows up to 1.65 blocks.
                if (distance > 1.45 + 0.1 * range) continue;

                if (range > 0) {
                    Long cooled = SHOCK_COOLDOWN.get(entity);
                    // The cooldown is shared by all players, so an entity is shocked at most once
                    // per 500 ms. Range 2 deals 3 damage.
                    if (cooled == null || cooled <= now) {
                        SHOCK_COOLDOWN.put(entity, now + 500L);
                        Object sources = R.call(player, "damageSources");
                        Object source = R.call(sources, "playerAttack", player);
                        if (source == null) source = R.call(sources, "magic");
                        float damage = 1.5F * range;
                        if (!R.callVoid(entity, "hurtServer", level, source, damage)) R.callVoid(entity, "hurt", source, damage);
                    }
                }

                if (power > 0) {
                    // The clamp avoids division by zero for an entity straight above or below. The
                    // push is outward at 0.16 per power level, plus 0.06 upward.
                    if (distance < 0.01) distance = 0.01;
                    R.callVoid(entity, "push", dx / distance * 0.16 * power, 0.06 * power, dz / distance * 0.16 * power);
                }
            }
        }

        // Drops entries whose cooldown ended more than 10 s ago.
        SHOCK_COOLDOWN.entrySet().removeIf(entry -> entry.getValue() < now - 10_000L);
    }

    private static int stat(Object stack, String method) {
        Object value = R.call(R.c("com.lanlanex.mod.item.ModuleSupport"), method, stack);
        return value instanceof Number n ? n.intValue() : 0;
    }
}
