/*
 * Draws thin line beams in a server level as block display entities. The public spawn calls hand
 * off to BeamVisuals, while the impact flash and the spark build several short timed beams from
 * geometry. Two static registries hold timed beams and keyed tracked beams, and the end-of-tick
 * handler prunes both, discarding entities that expired or went stale. Private helpers build a
 * display entity, or its NBT, whose scaled block has its +Y axis along start to end, so one block
 * stretches into a beam.
 */
package com.lanlanex.mod.effect;

import com.lanlanex.mod.megafix.BeamFix;
import com.lanlanex.mod.tech.BeamPalette;
import com.lanlanex.mod.tech.BeamVisuals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.joml.Quaternionf;

@EventBusSubscriber(modid = "energyfield")
public final class BeamManager {
    /**
     * Timed beams, each holding an absolute game time after which the tick handler removes it.
     */
    private static final List<TimedBeam> ACTIVE = new ArrayList<>();
    /**
     * Tracked beams by key; a key maps to at most one beam.
     */
    private static final Map<String, TrackedBeam> TRACKED = new HashMap<>();

    private BeamManager() {}

    public static void spawnBeam(ServerLevel level, Vec3 start, Vec3 end, BlockState state, float thickness, int lifetimeTicks) {
        BeamVisuals.timed(level, start, end, state, thickness, lifetimeTicks);
    }

    public static void spawnTrackedBeam(ServerLevel level, String key, Vec3 start, Vec3 end, BlockState state, float thickness, int staleTicks) {
        BeamVisuals.tracked(level, key, start, end, state, thickness, staleTicks);
    }

    public static void clearTracked(String key) {
        BeamVisuals.clear(key);
    }

    // Hexagonal ring of beams perpendicular to the normal, plus three spokes from the centre.
    public static void spawnImpactFlash(ServerLevel level, Vec3 hit, Vec3 normal, BlockState state) {
        double nx, ny, nz;
        double length = Math.sqrt(normal.x * normal.x + normal.y * normal.y + normal.z * normal.z);
        // A near-zero normal falls back to straight up so the division below stays finite.
        if (length < 0.001) { nx = 0; ny = 1; nz = 0; }
        else { nx = normal.x / length; ny = normal.y / length; nz = normal.z / length; }
        // Helper axis: world Y unless the normal is mostly vertical, then world X, so the helper
        // is never close to parallel with the normal.
        double ax = Math.abs(ny) < 0.9 ? 0 : 1;
        double ay = Math.abs(ny) < 0.9 ? 1 : 0;
        double az = 0;
        // t is the cross product normal × helper and lies in the impact plane. For normal (0,1,0)
        // the helper is (1,0,0) and t is (0,0,-1).
        double tx = ny * az - nz * ay, ty = nz * ax - nx * az, tz = nx * ay - ny * ax;
        double tl = Math.sqrt(tx * tx + ty * ty + tz * tz);
        // Guards against a degenerate cross product before normalising.
        if (tl < 0.001) return;
        tx /= tl; ty /= tl; tz /= tl;
        // b = normal × t completes the in-plane basis; for the up normal it is (-1,0,0), so the
        // ring lies flat.
        double bx = ny * tz - nz * ty, by = nz * tx - nx * tz, bz = nx * ty - ny * tx;
        int rimPoints = 6;
        Vec3[] rim = new Vec3[rimPoints];
        for (int i = 0; i < rimPoints; i++) {
            double angle = Math.PI * 2.0 * i / rimPoints;
            // Rim vertices sit 0.28 blocks from the hit point, 60 degrees apart.
            double rx = Math.cos(angle) * 0.28, ry = Math.sin(angle) * 0.28;
            rim[i] = hit.add(new Vec3(tx * rx + bx * ry, ty * rx + by * ry, tz * rx + bz * ry));
        }
        // Modulo closes the hexagon: the last edge joins vertex 5 back to vertex 0.
        for (int i = 0; i < rimPoints; i++) spawnBeam(level, rim[i], rim[(i + 1) % rimPoints], state, 0.018f, 3);
        // The three spokes go to alternate vertices, 120 degrees apart, and last one tick less
        // than the rim.
        spawnBeam(level, hit, rim[0], state, 0.012f, 2);
        spawnBeam(level, hit, rim[2], state, 0.012f, 2);
        spawnBeam(level, hit, rim[4], state, 0.012f, 2);
    }

    public static void spawnSpark(ServerLevel level, Vec3 around, BlockState state, long seed) {
        // The low 10 bits of seed·31 map to an angle in [0, 2π]. Seed 1 gives 31/1023·2π, about
        // 0.19 rad. The mask keeps negative seeds in range as well.
        double a = ((seed * 31L) & 1023L) / 1023.0 * Math.PI * 2.0;
        // b lies in [-0.5, 0.5]; seed 1 gives 90/511 − 0.5 ≈ −0.32.
        double b = (((seed * 73L) + 17L) & 511L) / 511.0 - 0.5;
        // Start sits on a 0.35-radius horizontal circle, shifted vertically by up to ±0.4.
        Vec3 start = around.add(Math.cos(a) * 0.35, b * 0.8, Math.sin(a) * 0.35);
        // End is turned 1.7 rad further around and always rises, by 0.12 to 0.24 blocks.
        Vec3 end = start.add(Math.cos(a + 1.7) * 0.18, 0.18 + b * 0.12, Math.sin(a + 1.7) * 0.18);
        spawnBeam(level, start, end, state, 0.018f, 2);
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        Iterator<TimedBeam> it = ACTIVE.iterator();
        while (it.hasNext()) {
            TimedBeam b = it.next();
            // Removal happens once the game time reaches expireAt, and also when the entity is
            // already gone.
            if (b.entity().isRemoved() || b.level().getGameTime() >= b.expireAt()) {
                if (!b.entity().isRemoved()) b.entity().discard();
                it.remove();
            }
        }
        Iterator<Map.Entry<String, TrackedBeam>> tit = TRACKED.entrySet().iterator();
        while (tit.hasNext()) {
            TrackedBeam b = tit.next().getValue();
            // Stale means strictly more than staleTicks since the last update. With lastUpdate 100
            // and staleTicks 5, the beam survives tick 105 and is removed on tick 106.
            if (b.entity().isRemoved() || b.level().getGameTime() - b.lastUpdate() > b.staleTicks()) {
                if (!b.entity().isRemoved()) b.entity().discard();
                tit.remove();
            }
        }
    }

    private static Display.BlockDisplay createDisplay(ServerLevel level, Vec3 spawn, Vec3 start, Vec3 end, BlockState state, float thickness, int lifetimeTicks) {
        try {
            Display.BlockDisplay display = new Display.BlockDisplay(EntityType.BLOCK_DISPLAY, level);
            display.setPos(spawn.x, spawn.y, spawn.z);
            display.setNoGravity(true);
            updateDisplay(display, spawn, start, end, state, thickness, lifetimeTicks);
            return display;
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static void updateDisplay(Display.BlockDisplay display, Vec3 spawn, Vec3 start, Vec3 end, BlockState state, float thickness, int lifetimeTicks) {
        BeamFix.apply(display, spawn, start, end, state, thickness, lifetimeTicks);
    }

    private static CompoundTag makeEntityTag(Vec3 spawn, Vec3 start, Vec3 end, BlockState state, float thickness, int lifetimeTicks) {
        double dx = end.x - start.x, dy = end.y - start.y, dz = end.z - start.z;
        double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // The length is clamped so the direction divisions below cannot divide by zero.
        if (len < 0.001) len = 0.001;
        // Rotates the block's +Y axis onto the beam direction; for start (0,0,0) and end (0,3,0)
        // this is the identity, with a Y scale of 3.
        Quaternionf rot = new Quaternionf().rotationTo(0f, 1f, 0f, (float) (dx / len), (float) (dy / len), (float) (dz / len));
        CompoundTag tag = new CompoundTag();
        tag.put("block_state", NbtUtils.writeBlockState(state));
        tag.putFloat("view_range", 96f);
        tag.putFloat("shadow_radius", 0f);
        tag.putFloat("shadow_strength", 0f);
        // Zero width and height give the display no culling box of its own.
        tag.putFloat("width", 0f);
        tag.putFloat("height", 0f);
        // At least one tick, even for a lifetime of zero or less.
        tag.putInt("interpolation_duration", Math.max(1, lifetimeTicks));
        tag.putInt("teleport_duration", 0);
        tag.putInt("start_interpolation", 0);
        CompoundTag transform = new CompoundTag();
        // The translation is relative to the entity position, so the beam can start away from
        // where the entity is spawned.
        transform.put("translation", floatList((float) (start.x - spawn.x), (float) (start.y - spawn.y), (float) (start.z - spawn.z)));
        transform.put("left_rotation", floatList(rot.x(), rot.y(), rot.z(), rot.w()));
        // Thickness is kept at 0.006 or more on both cross axes; the Y scale equals the beam
        // length.
        transform.put("scale", floatList(Math.max(0.006f, thickness), (float) len, Math.max(0.006f, thickness)));
        transform.put("right_rotation", floatList(0f, 0f, 0f, 1f));
        tag.put("transformation", transform);
        return tag;
    }

    private static ListTag floatList(float... values) {
        ListTag list = new ListTag();
        for (float value : values) list.add(FloatTag.valueOf(value));
        return list;
    }

    public static BlockState colorState(int color) {
        // Casts whatever BeamPalette.state returns for the colour to BlockState.
        return (BlockState) BeamPalette.state(color);
    }

    private record TimedBeam(ServerLevel level, Entity entity, long expireAt) {}
    /**
     * lastUpdate is the game time of the latest refresh; staleness is measured from it.
     */
    private record TrackedBeam(ServerLevel level, Display.BlockDisplay entity, Vec3 anchor, long lastUpdate, int staleTicks) {}
}
