/*
 * Creates temporary portals that move players to a set destination. openCoordinate and openPlayer
 * both go through create, which puts a Portal record 2.7 blocks in front of the caller into the
 * shared PORTALS list and draws it with tracked beams. tick must be called repeatedly. On each
 * call it removes portals whose game-time expiry has passed, redraws the rest every fifth game
 * tick, and scans each one for players standing inside it. COOLDOWN stores a per-player time until
 * which that player cannot be teleported again, so a player standing in the portal is not sent
 * back and forth every tick.
 */
package com.lanlanex.mod.megafix;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PortalFix {
    /**
     * Copy-on-write list, so tick can remove expired portals while it iterates over a snapshot of
     * the list.
     */
    private static final List<Portal> PORTALS = new CopyOnWriteArrayList<>();
    /**
     * Maps a player to the wall-clock millisecond until which that player cannot be teleported.
     * Weak keys let entries for players that are no longer referenced disappear.
     */
    private static final Map<Object, Long> COOLDOWN = Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Number of beam segments around the rim. clear rebuilds the same key suffixes from this
     * count, so draw and clear must agree on it.
     */
    private static final int FRAME = 20;
    private static final int FILL = 9;

    private PortalFix() {
    }

    public static void openCoordinate(Object level, Object player, int x, int y, int z) {
        // The destination is the centre of the block horizontally and 0.1 above its floor, in the
        // caller's own level.
        create(level, player, level, x + 0.5, y + 0.1, z + 0.5, "" + x + "" + y + "" + z + "");
    }

    /**
     * If no online player matches the name, only the sender is told and no portal is made.
     * Otherwise the destination is the target's current level and position, read once at creation.
     */
    public static void openPlayer(Object level, Object sender, String name) {
        Object target = findPlayer(level, name);
        if (target == null) {
            R.sendMessage(sender, "" + name + "", true);
            return;
        }
        create(level, sender, R.call(target, "level"), R.callDouble(target, "getX"), R.callDouble(target, "getY"), R.callDouble(target, "getZ"), "" + name + "");
    }

    /**
     * Returns the first online player whose profile name or display name equals the name, ignoring
     * case. Returns null when the server, player list or players are unavailable. callString
     * returns "" for null, so a missing name simply fails to match.
     */
    private static Object findPlayer(Object level, String name) {
        Object server = R.call(level, "getServer");
        Object list = server == null ? null : R.call(server, "getPlayerList");
        Object players = list == null ? null : R.call(list, "getPlayers");
        if (players instanceof Iterable<?> iterable) {
            for (Object player : iterable) {
                String profile = R.callString(R.call(player, "getGameProfile"), "getName");
                String actual = R.callString(player, "getName");
                if (profile.equalsIgnoreCase(name) || actual.equalsIgnoreCase(name)) {
                    return player;
                }
            }
        }
        return null;
    }

    private static void create(Object level, Object player, Object targetLevel, double x, double y, double z, String message) {
        // The portal faces the caller's horizontal look direction. When the player looks almost
        // straight up or down (horizontal length below 0.001), +z is used instead. Example: a look
        // of (0.6, -0.8, 0) gives normal (1, 0, 0).
        Object look = R.call(player, "getViewVector", 1.0f);
        double lx = d(R.field(look, "x"));
        double lz = d(R.field(look, "z"));
        double horizontal = Math.sqrt(lx * lx + lz * lz);
        if (horizontal < 1.0E-3) {
            lx = 0.0;
            lz = 1.0;
            horizontal = 1.0;
        }
        double nx = lx / horizontal;
        double ny = 0.0;
        double nz = lz / horizontal;
        double ox = R.callDouble(player, "getX") + nx * 2.7;
        double oy = R.callDouble(player, "getY") + 1.15;
        double oz = R.callDouble(player, "getZ") + nz * 2.7;
        String key = "portal_" + UUID.randomUUID();
        // Expiry is 20 × 60 = 1200 game ticks after creation. The random key prefixes every beam
        // id for this portal.
        Portal portal = new Portal(level, ox, oy, oz, nx, ny, nz, targetLevel, x, y, z, gameTime(level) + 20L * 60L, key);
        PORTALS.add(portal);
        draw(portal);
        R.sendMessage(player, message, true);
    }

    public static void tick(Object level) {
        long real = System.currentTimeMillis();
        for (Portal portal : PORTALS) {
            // Expiry is checked against the portal's own level clock, not the level passed to
            // tick.
            long time = gameTime(portal.level);
            if (time >= portal.expires) {
                clear(portal);
                PORTALS.remove(portal);
                continue;
            }
            if (time % 5L == 0L) {
                draw(portal);
            }
            scan(portal);
        }
        // Values are "until" times, so an entry is dropped 10 s after its cooldown ended.
        COOLDOWN.entrySet().removeIf(entry -> entry.getValue() < real - 10_000L);
    }

    private static void scan(Portal portal) {
        try {
            Object server = R.call(portal.level, "getServer");
            Object list = server == null ? null : R.call(server, "getPlayerList");
            Object players = list == null ? null : R.call(list, "getPlayers");
            if (!(players instanceof Iterable<?> iterable)) {
                return;
            }
            // (rx, rz) is the horizontal right-hand vector, perpendicular to the portal normal.
            double rx = -portal.nz;
            double rz = portal.nx;
            for (Object player : iterable) {
                if (R.call(player, "level") != portal.level) continue;
                double dx = R.callDouble(player, "getX") - portal.x;
                // Adds 0.9 to the feet height so the test uses roughly the player's mid-body.
                double dy = R.callDouble(player, "getY") + 0.9 - portal.y;
                double dz = R.callDouble(player, "getZ") - portal.z;
                double depth = Math.abs(dx * portal.nx + dz * portal.nz);
                double side = dx * rx + dz * rz;
                // A player is inside when within 0.48 of the portal plane and inside an ellipse
                // with semi-axes 0.88 sideways (0.88² = 0.7744) and 1.18 vertically. Example: side
                // 0.5 and dy 0.6 give 0.323 + 0.259 = 0.58, which is inside.
                if (depth > 0.48 || side * side / 0.7744 + dy * dy / 1.3923999999999999 > 1.0) {
                    continue;
                }
                Long until = COOLDOWN.get(player);
                if (until != null && until > System.currentTimeMillis()) {
                    continue;
                }
                // The 1.8 s cooldown is set only when the teleport reports success.
                if (teleport(player, portal.targetLevel, portal.tx, portal.ty, portal.tz)) {
                    COOLDOWN.put(player, System.currentTimeMillis() + 1800L);
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * First tries the static PortalGunItem.teleport; success counts only if it returns Boolean
     * true. If that class or method cannot be resolved or invoked, the fallback passes only the
     * coordinates, not the target level.
     */
    private static boolean teleport(Object player, Object level, double x, double y, double z) {
        try {
            Class<?> logic = R.classForName("com.lanlanex.mod.item.PortalGunItem");
            Method method = logic.getDeclaredMethod("teleport", R.classForName("net.minecraft.world.entity.player.Player"), R.classForName("net.minecraft.server.level.ServerLevel"), double.class, double.class, double.class);
            method.setAccessible(true);
            Object value = method.invoke(null, player, level, x, y, z);
            return value instanceof Boolean flag && flag;
        } catch (Throwable ignored) {
            return R.callVoid(player, "teleportTo", x, y, z);
        }
    }

    private static void draw(Portal portal) {
        try {
            Object crying = R.statField("net.minecraft.world.level.block.Blocks", "CRYING_OBSIDIAN");
            Object netherPortal = R.statField("net.minecraft.world.level.block.Blocks", "NETHER_PORTAL");
            Object frameState = R.call(crying, "defaultBlockState");
            Object fillState = R.call(netherPortal, "defaultBlockState");
            double rx = -portal.nz;
            double rz = portal.nx;
            double radius = 1.38;
            double halfWidth = 0.78;
            // The rim is an ellipse in the plane of the right vector and vertical, 1.02 wide and
            // 1.38 tall. It is built from FRAME chords, each running from angle a to the next
            // angle b.
            for (int i = 0; i < FRAME; i++) {
                double a = Math.PI * 2.0 * i / FRAME;
                double b = Math.PI * 2.0 * (i + 1) / FRAME;
                Object p1 = vec3(portal.x + rx * Math.cos(a) * 1.02, portal.y + Math.sin(a) * radius, portal.z + rz * Math.cos(a) * 1.02);
                Object p2 = vec3(portal.x + rx * Math.cos(b) * 1.02, portal.y + Math.sin(b) * radius, portal.z + rz * Math.cos(b) * 1.02);
                beam(portal, portal.key + "_frame_" + i, p1, p2, frameState, 0.105f, 8);
            }
            for (int i = 0; i < FILL; i++) {
                // Nine vertical fill beams at w = -0.78 … 0.78 in steps of 0.195. Each height
                // follows an ellipse of half-width 0.82 (0.82² = 0.6724). Example: at i = 0, w =
                // -0.78 gives h ≈ 1.22 × √0.095 ≈ 0.376; at i = 4, h = 1.22.
                double t = (i - 4.0) / 4.0;
                double w = t * halfWidth;
                double h = 1.22 * Math.sqrt(Math.max(0.0, 1.0 - w * w / 0.6723999999999999));
                Object p1 = vec3(portal.x + rx * w, portal.y - h, portal.z + rz * w);
                Object p2 = vec3(portal.x + rx * w, portal.y + h, portal.z + rz * w);
                beam(portal, portal.key + "_fill_" + i, p1, p2, fillState, 0.19f, 7);
            }
        } catch (Throwable ignored) {
        }
    }

    private static Object vec3(double x, double y, double z) {
        return R.construct("net.minecraft.world.phys.Vec3", x, y, z);
    }

    private static void beam(Portal portal, String key, Object from, Object to, Object color, float width, int segments) {
        R.callVoid(R.classForName("com.lanlanex.mod.effect.BeamManager"), "spawnTrackedBeam", portal.level, key, from, to, color, width, segments);
    }

    private static void clear(Portal portal) {
        for (int i = 0; i < FRAME; i++) {
            R.callVoid(R.classForName("com.lanlanex.mod.effect.BeamManager"), "clearTracked", portal.key + "_frame_" + i);
        }
        for (int i = 0; i < FILL; i++) {
            R.callVoid(R.classForName("com.lanlanex.mod.effect.BeamManager"), "clearTracked", portal.key + "_fill_" + i);
        }
    }

    private static double d(Object value) {
        return value instanceof Number n ? n.doubleValue() : 0.0;
    }

    /**
     * Returns 0 when getGameTime does not yield a number.
     */
    private static long gameTime(Object level) {
        Object value = R.call(level, "getGameTime");
        return value instanceof Number n ? n.longValue() : 0L;
    }

    /**
     * ny is always 0 from create. (tx, ty, tz) is the destination in targetLevel, and expires is a
     * game tick.
     */
    private record Portal(Object level, double x, double y, double z, double nx, double ny, double nz, Object targetLevel, double tx,
            double ty, double tz, long expires, String key) {
    }

}
