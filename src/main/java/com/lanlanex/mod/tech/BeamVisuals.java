/*
 * Keeps a registry of invisible block-display entities, each carrying one beam's data encoded into
 * its custom name, for lasers, gravity-gun tethers and timed bursts. Each public beam method
 * builds a BeamData and hands it to publish. publish reuses the entity stored under the lane id,
 * or spawns a fresh one, then moves and renames it. Every game class is reached through TechAccess
 * reflection. tick must run regularly to discard carriers that were removed or have expired, while
 * clear and reset drop them early.
 */
package com.lanlanex.mod.tech;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class BeamVisuals {
    private BeamVisuals() {}

    /**
     * Maps each lane id to its current carrier, so there is one carrier per id.
     */
    private static final Map<String, Segment> SEGMENTS = new HashMap<>();
    /**
     * Lazily filled cache of default block states, keyed by the name of a Blocks constant.
     */
    private static final Map<String, Object> STATES = new HashMap<>();
    /**
     * Counter that gives each one-off burst its own id; it is read and then incremented.
     */
    private static long serial;

    /**
     * expires is a level time; tick drops the segment once the level's time reaches it.
     */
    private record Segment(Object level, Object entity, long expires) {}

    
    /**
     * Reads the x, y and z fields as Numbers; a non-numeric field throws ClassCastException.
     */
    public static BeamMath.V vector(Object value) {
        return new BeamMath.V(
                ((Number) TechAccess.field(value, "x")).doubleValue(),
                ((Number) TechAccess.field(value, "y")).doubleValue(),
                ((Number) TechAccess.field(value, "z")).doubleValue());
    }

    public static Object vec(BeamMath.V value) {
        return TechAccess.make("net.minecraft.world.phys.Vec3", value.x(), value.y(), value.z());
    }

    public static Object state(String name) {
        // The first request for a name such as "AIR" resolves the constant and calls
        // defaultBlockState; later requests return the cached object.
        return STATES.computeIfAbsent(name, ignored -> TechAccess.call(
                TechAccess.constant("net.minecraft.world.level.block.Blocks", name), "defaultBlockState"));
    }

    private static void publish(Object level, String id, BeamData data) {
        Segment segment = SEGMENTS.get(id);
        // A new carrier is needed when none exists, when the stored one belongs to a different
        // level object (compared by reference), or when its entity was removed; otherwise the
        // existing entity is only moved and renamed.
        boolean spawn = segment == null || segment.level != level
                || TechAccess.yes(TechAccess.call(segment.entity, "isRemoved"));
        Object display;
        if (spawn) {
            // Discards the stale entity, and any ids under the "id:" prefix, before a replacement
            // is made.
            clear(id);
            display = TechAccess.make("com.lanlanex.mod.tech.TransientBeamDisplay",
                    TechAccess.constant("net.minecraft.world.entity.EntityType", "BLOCK_DISPLAY"), level);
            // An air block state keeps the display itself from rendering anything.
            TechAccess.call(display, "setBlockState", state("AIR"));
            TechAccess.call(display, "setNoGravity", true);
            TechAccess.call(display, "setSilent", true);
            TechAccess.call(display, "setInvulnerable", true);
            TechAccess.call(display, "setBrightnessOverride",
                    TechAccess.make("net.minecraft.util.Brightness", 15, 15));
            TechAccess.call(display, "setShadowRadius", 0.0f);
            TechAccess.call(display, "setShadowStrength", 0.0f);
            TechAccess.call(display, "setViewRange", 8.0f);
            TechAccess.call(display, "setCustomNameVisible", false);
            TechAccess.call(display, "setPosRotInterpolationDuration", 2);
        } else {
            display = segment.entity;
        }
        // The carrier sits at the beam's start; the encoded name carries the full beam data.
        TechAccess.call(display, "setPos", data.from().x(), data.from().y(), data.from().z());
        TechAccess.call(display, "setCustomName",
                TechAccess.call(TechAccess.type("net.minecraft.network.chat.Component"), "literal", data.encode()));
        // Stored before spawning, so each call refreshes the expiry; if the level rejects the
        // entity, the entry is cleared again and the caller gets an exception.
        SEGMENTS.put(id, new Segment(level, display, data.expires()));
        if (spawn && !TechAccess.yes(TechAccess.call(level, "addFreshEntity", display))) {
            clear(id);
            throw new IllegalStateException("Beam carrier spawn rejected");
        }
    }

    public static void laser(Object level, String lane, BeamMath.V from, BeamMath.V to, int color, boolean storm) {
        // A lane "ofs:laser:<uuid>" yields the owner's UUID, and any other lane gives an empty
        // owner; a malformed UUID throws out of this method.
        String owner = lane.startsWith("ofs:laser:") ? lane.substring("ofs:laser:".length()) : "";
        int hand = 0;
        if (!owner.isEmpty()) {
            Object player = TechAccess.call(level, "getPlayerByUUID", UUID.fromString(owner));
            if (player != null && String.valueOf(TechAccess.call(player, "getUsedItemHand")).equals("OFF_HAND")) {
                hand = 1;
            }
        }
        // Expires 4 past the current level time, so the caller must republish within that window
        // to keep the beam shown.
        publish(level, lane, new BeamData("L", color, owner, hand, -1, TechAccess.time(level) + 4L, 4,
                0.065f, storm, from, to));
    }

    public static void gravity(Object level, String lane, Object fromValue, Object toValue,
            Object colorSource, float radius, int held) {
        try {
            BeamMath.V from = vector(fromValue);
            BeamMath.V to = vector(toValue);
            // A lane "gravity_<uuid>" names the owner; other lanes skip the player lookup.
            String owner = lane.startsWith("gravity_") ? lane.substring("gravity_".length()) : "";
            int hand = 0;
            int target = -1;
            if (!owner.isEmpty()) {
                UUID id = UUID.fromString(owner);
                Object player = TechAccess.call(level, "getPlayerByUUID", id);
                if (player != null) {
                    Object chosen = TechAccess.constant("net.minecraft.world.InteractionHand", "MAIN_HAND");
                    Object stack = TechAccess.call(player, "getItemInHand", chosen);
                    // The main hand is checked first; if it holds no GravityGunItem, the off hand
                    // is chosen without being checked.
                    if (!TechAccess.type("com.lanlanex.mod.item.GravityGunItem").isInstance(
                            TechAccess.call(stack, "getItem"))) {
                        chosen = TechAccess.constant("net.minecraft.world.InteractionHand", "OFF_HAND");
                        hand = 1;
                    }
                    // Start the beam at the muzzle of the hand holding the gravity gun.
                    from = ContinuousLaser.muzzle(player, chosen);
                    Object map = TechAccess.field(TechAccess.type("com.lanlanex.mod.item.GravityGunItem"),
                            "HELD");
                    // HELD is looked up by the owner's UUID; only a Number value becomes the
                    // target, otherwise it stays -1.
                    if (((Map<?, ?>) map).get(id) instanceof Number current) target = current.intValue();
                }
            }
            publish(level, lane, new BeamData("G", BeamData.color(colorSource), owner, hand, target,
                    TechAccess.time(level) + 4L, 4, 0.048f, true, from, to));
        } catch (RuntimeException exception) {
            clear(lane);
            TechAccess.report("gravity beam", exception);
        }
    }

    public static void timed(Object level, Object fromValue, Object toValue, Object colorSource,
            float thickness, int life) {
        BeamMath.V from = vector(fromValue);
        BeamMath.V to = vector(toValue);
        // With thickness 0.6 and length 20 this is "O"; with the same thickness and length 10 it
        // is "S".
        boolean orbital = thickness >= 0.5f && from.distance(to) > 16.0;
        // The serial makes each burst id unique, so bursts never replace one another.
        publish(level, "ofs:burst:" + serial++,
                new BeamData(orbital ? "O" : "S", BeamData.color(colorSource), "", 0, -1,
                        TechAccess.time(level) + Math.max(1, life), Math.max(1, life),
                        thickness, true, from, to));
    }

    public static void orbital(Object level, BeamMath.V from, int color) {
        // Vertical beam from the given point straight up to the level's max build height, keeping
        // x and z.
        BeamMath.V to = new BeamMath.V(from.x(), TechAccess.integer(
                TechAccess.call(level, "getMaxBuildHeight")), from.z());
        publish(level, "ofs:burst:" + serial++,
                new BeamData("O", BeamPalette.normalize(color), "", 0, -1,
                        TechAccess.time(level) + 24L, 24, 1.15f, true, from, to));
    }

    public static void tracked(Object level, String id, Object fromValue, Object targetValue,
            Object colorSource, float thickness, int life) {
        // The caller's id lets repeated calls move one beam; life is clamped to at least 2.
        publish(level, id,
                new BeamData("S", BeamData.color(colorSource), "", 0, -1,
                        TechAccess.time(level) + Math.max(2, life), Math.max(2, life), thickness, false,
                        vector(fromValue), vector(targetValue)));
    }

    public static void clearPlayer(Object player) {
        String owner = String.valueOf(TechAccess.call(player, "getUUID"));
        // Both the underscore and colon forms are cleared, each together with its ":"-prefixed
        // children.
        clear("gravity_" + owner);
        clear("gravity:" + owner);
    }

    public static void clear(String id) {
        if (id == null) return;
        var iterator = SEGMENTS.entrySet().iterator();
        while (iterator.hasNext()) {
            var entry = iterator.next();
            // Matches the exact id or the id followed by ":"; clear("a") removes "a" and "a:1" but
            // not "ab".
            if (!entry.getKey().equals(id) && !entry.getKey().startsWith(id + ":")) continue;
            TechAccess.call(entry.getValue().entity, "discard");
            iterator.remove();
        }
    }

    public static void tick() {
        var iterator = SEGMENTS.values().iterator();
        while (iterator.hasNext()) {
            Segment segment = iterator.next();
            // With expires 104 and level time 104, the carrier is discarded.
            boolean gone = TechAccess.yes(TechAccess.call(segment.entity, "isRemoved"))
                    || TechAccess.time(segment.level) >= segment.expires;
            if (gone) {
                TechAccess.call(segment.entity, "discard");
                iterator.remove();
            }
        }
    }

    public static void reset() {
        // Every carrier entity is discarded before the map is emptied, so none stays in a level
        // untracked.
        for (Segment segment : SEGMENTS.values()) TechAccess.call(segment.entity, "discard");
        SEGMENTS.clear();
    }
}
