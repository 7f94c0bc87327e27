/*
 * Moves laser bolts along their path once per server tick and resolves what each one strikes. Each
 * tick, every bolt sweeps a segment from its old position to just past its new head, checks that
 * segment for blocks first and then for living entities, and either applies the hit or advances.
 * On a hit, a force-field block takes stress through SectionalFieldManager, or an entity takes
 * magic damage and is set on fire; the bolt then flashes and is dropped. Bolts are immutable
 * records in one shared static list, replaced in place as they move, and each bolt's beam visual
 * is tracked by its key. Firing itself is passed straight to LaserFix.fire.
 */
package com.lanlanex.mod.feature;

import com.lanlanex.mod.block.ModBlocks;
import com.lanlanex.mod.effect.BeamManager;
import com.lanlanex.mod.megafix.LaserFix;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = "energyfield")
public final class LaserBoltManager {
    private static final AtomicLong IDS = new AtomicLong();
    /**
     * Plain ArrayList with no locking, read and changed by index only from the server tick below.
     */
    private static final List<Bolt> BOLTS = new ArrayList<>();

    private LaserBoltManager() {
    }

    /**
     * Passes every argument unchanged to LaserFix.fire and does nothing else here.
     */
    public static void fire(ServerLevel level, Player shooter, Vec3 origin, Vec3 direction, double range, double speed, double length, float width, float damage, int fieldStress, BlockState visual) {
        LaserFix.fire(level, shooter, origin, direction, range, speed, length, width, damage, fieldStress, visual);
    }

    @SubscribeEvent
    public static void tick(ServerTickEvent.Post event) {
        // Walks backwards so that removeAt(i) only shifts entries that have already been processed
        // this tick, and no bolt is skipped.
        for (int i = BOLTS.size() - 1; i >= 0; i--) {
            Bolt bolt = BOLTS.get(i);
            ServerLevel level = bolt.level();
            Vec3 oldPos = bolt.position();
            Vec3 newPos = oldPos.add(bolt.direction().scale(bolt.speed()));
            // The swept segment runs from oldPos to newPos plus the bolt length, so it covers both
            // this tick's travel and the visible trail; with direction (1,0,0), speed 2 and length
            // 3 starting at x=0, x 0 to 5 is checked.
            Vec3 trailEnd = newPos.add(bolt.direction().scale(bolt.length()));
            // Blocks are checked before entities, so a block anywhere in the segment stops the
            // bolt even when an entity is nearer along it.
            BlockHit hit = findBlockHit(level, oldPos, trailEnd);
            if (hit != null) {
                // Only force-field blocks take stress; any other non-air block just absorbs the
                // bolt.
                if (ModBlocks.isAnyForceField(hit.state().getBlock())) {
                    SectionalFieldManager.damageAt(level, hit.pos(), bolt.fieldStress());
                }
                // The flash faces back along the bolt's travel direction.
                BeamManager.spawnImpactFlash(level, hit.point(), bolt.direction().scale(-1.0D), bolt.state());
                removeAt(i, bolt);
                continue;
            }
            LivingEntity entity = findEntityHit(bolt, oldPos, trailEnd);
            if (entity != null) {
                entity.hurt(level.damageSources().magic(), bolt.damage());
                entity.setRemainingFireTicks(20);
                // The flash is placed 0.8 above the entity's feet, the same aim height
                // findEntityHit tests against.
                BeamManager.spawnImpactFlash(level, new Vec3(entity.getX(), entity.getY() + 0.8D, entity.getZ()), bolt.direction().scale(-1.0D), bolt.state());
                removeAt(i, bolt);
                continue;
            }
            // Range is spent by speed each tick; with 5 remaining and speed 2, it becomes 3 and
            // then 1, and on the third tick it reaches -1 and the bolt is removed without drawing.
            double remaining = bolt.remaining() - bolt.speed();
            if (remaining <= 0.0D) {
                removeAt(i, bolt);
                continue;
            }
            Bolt moved = bolt.withPosition(newPos, remaining);
            // Redraws the trail under the bolt's key, the same key removeAt clears when the bolt
            // ends.
            BeamManager.spawnTrackedBeam(level, bolt.key(), newPos, trailEnd, bolt.state(), bolt.width(), 30);
            BOLTS.set(i, moved);
        }
    }

    private static void removeAt(int index, Bolt bolt) {
        // The tracked visual is cleared before the record goes, so a removed bolt leaves no beam
        // behind.
        BeamManager.clearTracked(bolt.key());
        BOLTS.remove(index);
    }

    private static BlockHit findBlockHit(ServerLevel level, Vec3 start, Vec3 end) {
        double dx = end.x - start.x;
        double dy = end.y - start.y;
        double dz = end.z - start.z;
        double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (distance < 0.001D) return null;
        // Samples the segment about every 0.18 blocks; a distance of 5 gives ceil(27.8) = 28
        // steps. Sampling starts at t = 1/steps, so the start point itself is not tested.
        int steps = Math.max(1, (int) Math.ceil(distance / 0.18D));
        for (int i = 1; i <= steps; i++) {
            double t = i / (double) steps;
            Vec3 point = new Vec3(start.x + dx * t, start.y + dy * t, start.z + dz * t);
            // Math.floor is needed because a plain int cast rounds toward zero, which would map
            // -0.3 to cell 0 instead of -1.
            BlockPos pos = new BlockPos((int) Math.floor(point.x), (int) Math.floor(point.y), (int) Math.floor(point.z));
            BlockState state = level.getBlockState(pos);
            // Any state that is not air counts as a hit, including fluids and blocks without
            // collision.
            if (!state.isAir()) return new BlockHit(pos, point, state);
        }
        return null;
    }

    private static LivingEntity findEntityHit(Bolt bolt, Vec3 start, Vec3 end) {
        // The hit radius is four times the beam width but never below 0.32; width 0.1 gives 0.4.
        double radius = Math.max(0.32D, bolt.width() * 4.0D);
        AABB box = new AABB(
                Math.min(start.x, end.x) - radius,
                Math.min(start.y, end.y) - radius,
                Math.min(start.z, end.z) - radius,
                Math.max(start.x, end.x) + radius,
                Math.max(start.y, end.y) + radius,
                Math.max(start.z, end.z) + radius
        );
        // Broad phase: only entities inside the segment's bounding box, padded by the radius, are
        // tested.
        List<Entity> entities = bolt.level().getEntities((Entity) null, box);
        LivingEntity best = null;
        double bestT = Double.MAX_VALUE;
        double dx = end.x - start.x;
        double dy = end.y - start.y;
        double dz = end.z - start.z;
        double lengthSq = dx * dx + dy * dy + dz * dz;
        for (Entity entity : entities) {
            if (!(entity instanceof LivingEntity living)) continue;
            // Dead entities and the shooter, matched by UUID, are ignored.
            if (!living.isAlive() || entity.getUUID().equals(bolt.owner())) continue;
            double px = entity.getX() - start.x;
            double py = entity.getY() + 0.8D - start.y;
            double pz = entity.getZ() - start.z;
            // Projects the aim point onto the segment as t in [0,1]; a zero-length segment
            // projects everything to t=0.
            double projected = lengthSq <= 1.0E-8D ? 0.0D : (px * dx + py * dy + pz * dz) / lengthSq;
            // Entities behind the start or past the end are skipped, even if they lie within the
            // radius of an endpoint.
            if (projected < 0.0D || projected > 1.0D) continue;
            double qx = start.x + dx * projected;
            double qy = start.y + dy * projected;
            double qz = start.z + dz * projected;
            double ox = entity.getX() - qx;
            double oy = entity.getY() + 0.8D - qy;
            double oz = entity.getZ() - qz;
            // Needs a perpendicular distance within the radius; the smallest t wins, so the entity
            // met first along the path is chosen.
            if (ox * ox + oy * oy + oz * oz <= radius * radius && projected < bestT) {
                bestT = projected;
                best = living;
            }
        }
        return best;
    }

    /**
     * Bolt state is immutable; withPosition copies every field and replaces only the position and
     * the remaining range.
     */
    private record Bolt(ServerLevel level, String key, UUID owner, Vec3 position, Vec3 direction, double speed, double length, double remaining, float damage, int fieldStress, float width, BlockState state) {
        Bolt withPosition(Vec3 newPosition, double newRemaining) {
            return new Bolt(level, key, owner, newPosition, direction, speed, length, newRemaining, damage, fieldStress, width, state);
        }
    }

    /**
     * The block cell hit, the exact sample point inside it and the block state found there.
     */
    private record BlockHit(BlockPos pos, Vec3 point, BlockState state) {
    }
}
