/*
 * Runs laser bolts on the server. fire checks a shot and stores it as a Bolt in BOLTS.
 * LaserRuntimeFix snapshots BOLTS each tick and hands every bolt to step, which passes it on to
 * LaserAndFieldHooks.stepLaser. firstHit finds the nearest block or living entity on a segment,
 * impact applies damage or field stress plus a visual, and remove retires a bolt once. Each bolt
 * carries a unique key for its tracked beam, and remove clears that beam together with the plasma
 * visual.
 */
package com.lanlanex.mod.megafix;

import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LaserFix {
    /**
     * Copy-on-write lets bolts be added or removed while a tick iterates the list, without a
     * ConcurrentModificationException.
     */
    private static final List<Bolt> BOLTS = new CopyOnWriteArrayList<>();

    private LaserFix() {}

    public static void fire(Object level, Object shooter, Object position, Object direction, double range, double speed, double length, float width, float damage, int fieldStress, Object state) {
        try {
            double ox = n(position, "");
            double oy = n(position, "");
            double oz = n(position, "");
            double dx = n(direction, "");
            double dy = n(direction, "");
            double dz = n(direction, "");
            // Normalizing makes the sample steps and projections below measure blocks. A near-zero
            // vector has no direction, so the shot is dropped.
            double norm = Math.sqrt(dx * dx + dy * dy + dz * dz);
            if (norm < 0.000001) return;
            // The floors keep every bolt usable: range at least 4, speed 0.35, length 0.65, width
            // 0.045, damage 0.5 and field stress 1. The random UUID gives each bolt its own beam
            // key.
            Bolt bolt = new Bolt(level, shooter, ox, oy, oz, dx / norm, dy / norm, dz / norm, Math.max(4.0, range), Math.max(0.35, speed), Math.max(0.65, length), Math.max(0.045F, width), Math.max(0.5F, damage), Math.max(1, fieldStress), state, "ef_bolt_" + UUID.randomUUID());
            BOLTS.add(bolt);
            // The bolt is drawn once at creation, not only on later ticks.
            draw(bolt);
        } catch (Throwable ignored) {}
    }

    public static void tick(Object event) {
        LaserRuntimeFix.tick(event);
    }

    private static void step(Bolt bolt) {
        LaserAndFieldHooks.stepLaser(bolt);
    }

    /**
     * Returns the nearest hit between (px,py,pz) and (nx,ny,nz), or null. The samples follow the
     * bolt's direction from p, so n is expected to lie on that line.
     */
    private static Hit firstHit(Bolt bolt, double px, double py, double pz, double nx, double ny, double nz) {
        double distance = Math.sqrt((nx - px) * (nx - px) + (ny - py) * (ny - py) + (nz - pz) * (nz - pz));
        Hit best = null;
        Object lastBlock = null;
        // Sample the segment in small steps to find the first solid block
        for (double d = 0.08; d <= distance + 0.001; d += 0.08) {
            double sx = px + bolt.dx * d;
            double sy = py + bolt.dy * d;
            double sz = pz + bolt.dz * d;
            Object pos = R.construct("net.minecraft.core.BlockPos", (int) Math.floor(sx), (int) Math.floor(sy), (int) Math.floor(sz));
            // At 0.08 block steps about twelve samples fall in each block, so repeats are skipped.
            // same is false for a null previous block, so the first sample is always checked.
            if (pos == null || same(lastBlock, pos)) continue;
            lastBlock = pos;
            Object state = R.call(bolt.level, "getBlockState", pos);
            if (state != null && !R.b(state, "")) { best = new Hit(d, null, pos, state); break; }
        }
        // Entity tolerance is at least 0.28 blocks, or 3.5 times the width for wide bolts. Width
        // 0.1 gives 0.35.
        double padding = Math.max(0.28, bolt.width * 3.5);
        // The search box spans the segment and grows by the padding on every side.
        Object area = R.construct("net.minecraft.world.phys.AABB", Math.min(px, nx) - padding, Math.min(py, ny) - padding, Math.min(pz, nz) - padding, Math.max(px, nx) + padding, Math.max(py, ny) + padding, Math.max(pz, nz) + padding);
        Object raw = R.call(bolt.level, "getEntities", null, area);
        if (raw instanceof Iterable<?> entities) {
            Object ownerId = R.call(bolt.owner, "getUUID");
            for (Object entity : entities) {
                if (entity == null || !isLiving(entity) || !R.b(entity, "isAlive")) continue;
                // The shooter is matched by UUID and is never hit by its own bolt.
                if (Objects.equals(ownerId, R.call(entity, "getUUID"))) continue;
                double ex = R.d(entity, "getX") - px;
                // The aim point is 0.8 above the entity's feet.
                double ey = R.d(entity, "getY") + 0.8 - py;
                double ez = R.d(entity, "getZ") - pz;
                // along projects the aim point onto the bolt direction. Points behind the start or
                // past the segment end are ignored.
                double along = ex * bolt.dx + ey * bolt.dy + ez * bolt.dz;
                if (along < 0 || along > distance) continue;
                double rx = ex - bolt.dx * along;
                double ry = ey - bolt.dy * along;
                double rz = ez - bolt.dz * along;
                // A perpendicular distance within the padding counts as a hit. A closer entity
                // replaces the block hit because best.along also holds the block sample distance.
                if (rx * rx + ry * ry + rz * rz <= padding * padding && (best == null || along < best.along)) {
                    best = new Hit(along, entity, null, null);
                }
            }
        }
        return best;
    }

    /**
     * Entity hits use the magic damage source, or generic when magic comes back null. When the
     * hurtServer call returns false, hurt is tried with the same source and amount. The target
     * then burns for 20 ticks.
     */
    private static void impact(Bolt bolt, Hit hit) {
        Object position = vec(bolt.x, bolt.y, bolt.z);
        Object normal = vec(-bolt.dx, -bolt.dy, -bolt.dz);
        if (hit.entity != null) {
            Object sources = R.call(bolt.level, "damageSources");
            Object source = R.call(sources, "magic");
            if (source == null) source = R.call(sources, "generic");
            if (!R.callVoid(hit.entity, "hurtServer", bolt.level, source, bolt.damage)) {
                R.callVoid(hit.entity, "hurt", source, bolt.damage);
            }
            R.callVoid(hit.entity, "setRemainingFireTicks", 20);
        } else if (hit.state != null) {
            Object block = R.call(hit.state, "getBlock");
            Object field = R.call(R.c("com.lanlanex.mod.block.ModBlocks"), "isAnyForceField", block);
            // Only force field blocks take stress, and they receive the bolt's fieldStress and
            // direction.
            if (Boolean.TRUE.equals(field)) {
                FieldCircleFix.damageFieldCircle(bolt.level, hit.pos, bolt.fieldStress, bolt.dx, bolt.dy, bolt.dz);
            }
        }
        // The impact visual runs for every hit at the bolt's current position, with the reversed
        // direction as the normal.
        R.callVoid(R.c("com.lanlanex.mod.megafix.ProjectileVisualFix"), "impact", bolt.level, position, normal, bolt.state);
    }

    private static void draw(Bolt bolt) {
        LaserRuntimeFix.draw(bolt);
    }

    private static void remove(Bolt bolt) {
        // The dead flag makes removal run at most once, so the visuals are cleared and the list
        // entry is dropped only one time.
        if (bolt.dead) return;
        bolt.dead = true;
        HologramInputAndBoltFix.clearPlasmaBolt(bolt);
        R.callVoid(R.c("com.lanlanex.mod.effect.BeamManager"), "clearTracked", bolt.key);
        BOLTS.remove(bolt);
    }

    private static boolean isLiving(Object entity) {
        // If LivingEntity cannot be resolved, the entity counts as not living.
        try { return R.c("net.minecraft.world.entity.LivingEntity").isInstance(entity); } catch (Throwable ignored) { return false; }
    }

    private static boolean same(Object a, Object b) {
        return a != null && R.i(a, "getX") == R.i(b, "getX") && R.i(a, "getY") == R.i(b, "getY") && R.i(a, "getZ") == R.i(b, "getZ");
    }

    private static Object vec(double x, double y, double z) {
        return R.construct("net.minecraft.world.phys.Vec3", x, y, z);
    }

    private static double n(Object object, String field) {
        return R.field(object, field) instanceof Number number ? number.doubleValue() : 0.0;
    }

    /**
     * Direction, tuning values and key are fixed at fire time. x, y, z, travel and dead are the
     * only mutable fields.
     */
    private static final class Bolt {
        final Object level;
        final Object owner;
        final Object state;
        final double dx;
        final double dy;
        final double dz;
        final double range;
        final double speed;
        final double length;
        final float width;
        final float damage;
        final int fieldStress;
        final String key;
        double x;
        double y;
        double z;
        double travel;
        boolean dead;

        Bolt(Object level, Object owner, double x, double y, double z, double dx, double dy, double dz, double range, double speed, double length, float width, float damage, int fieldStress, Object state, String key) {
            this.level = level; this.owner = owner; this.x = x; this.y = y; this.z = z; this.dx = dx; this.dy = dy; this.dz = dz;
            this.range = range; this.speed = speed; this.length = length; this.width = width; this.damage = damage; this.fieldStress = fieldStress; this.state = state; this.key = key;
        }
    }

    /**
     * along is the distance from the segment start. An entity hit sets entity, and a block hit
     * sets pos and state; the unused side is null.
     */
    private record Hit(double along, Object entity, Object pos, Object state) {}
    private record BlockHit(Object pos, Object state, double distance) {}
    private record EntityHit(Object entity, double distance) {}
}
