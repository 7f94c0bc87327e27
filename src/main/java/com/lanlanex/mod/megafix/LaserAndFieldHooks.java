/*
 * Handles laser firing and flight, field-marker clicks, generator geometry setters and module
 * installation on handheld items. The other mod classes are reached only through the reflection
 * helper R, so most values are plain Objects, and every failure is caught and turned into a
 * default, a pass or a chat message. useLaser spawns a shot through LaserFix. stepLaser then
 * advances it each step, checking blocks with LaserFix.firstHit and force fields with
 * findFieldAlongSegment. A field met before a block takes stress damage and stops the shot.
 */
package com.lanlanex.mod.megafix;

import com.lanlanex.mod.tech.BeamPalette;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

/**
 * Reflection-based gameplay hooks for the laser, field marker, field geometry
 * and module upgrades, so cross-package work avoids compile-time access errors.
 */
public final class LaserAndFieldHooks {
    /**
     * Game time of each player's last shot, keyed by the UUID string. It is read and written from
     * useLaser only, and the map is synchronised.
     */
    private static final Map<String, Long> LASER_LAST = Collections.synchronizedMap(new HashMap<>());
    /**
     * Cached result of the one-time companion lookup; a failed lookup leaves null here.
     */
    private static volatile Object SABLE_COMPANION;
    private static volatile boolean SABLE_LOOKED_UP;

    private LaserAndFieldHooks() {}

    /**
     * On the client this only reports success. On the server a sneaking module install takes
     * priority, then suppression, cooldown and energy are checked before a shot is fired. Every
     * path returns the in-hand stack with a sided success.
     */
    public static Object useLaser(Object level, Object player, Object hand) {
        Object inHand = R.call(player, "getItemInHand", hand);
        Class<?> flow = R.c("com.lanlanex.mod.megafix.FinalGameplayFix");
        if (isClient(level)) return R.call(flow, "sidedSuccess", inHand, true);
        try {
            // When a module is installed from the other hand, that install is the whole action and
            // no shot is fired.
            if (Boolean.TRUE.equals(R.call(flow, "installModule", player, hand, inHand))) {
                return R.call(flow, "sidedSuccess", inHand, false);
            }
            if (Boolean.TRUE.equals(R.call(flow, "suppressed", player))) {
                R.msg(player, "", true);
                return R.call(flow, "sidedSuccess", inHand, false);
            }
            long now = longValue(R.call(level, "getGameTime"));
            String uuid = String.valueOf(R.call(player, "getUUID"));
            Long last = LASER_LAST.get(uuid);
            // per-player cooldown of 6 ticks
            if (last != null && now >= last && now - last < 6L) return R.call(flow, "sidedSuccess", inHand, false);
            // Each shot consumes 250 energy from the held stack. If the stack can't pay, the
            // remaining energy is reported and nothing fires.
            if (!Boolean.TRUE.equals(R.call(flow, "consume", inHand, 250))) {
                R.msg(player, "" + intValue(R.call(flow, "getEnergy", inHand)) + "", true);
                return R.call(flow, "sidedSuccess", inHand, false);
            }
            // The cooldown is recorded only after energy is paid, so a failed attempt doesn't
            // delay the next one.
            LASER_LAST.put(uuid, now);

            Object eye = R.call(player, "getEyePosition");
            Object look = R.call(player, "getViewVector", 1.0F);
            Object probe = null;
            // The aim point is whatever the player's view ray hits within 128 blocks. If there is
            // no hit, it is the point 128 blocks along the view vector.
            Object hit = R.call(player, "pick", 128.0, 1.0F, false);
            if (hit != null) probe = R.call(hit, "getLocation");
            if (probe == null) probe = R.call(eye, "add", R.call(look, "scale", 128.0));
            double lookX = num(R.field(look, "")), lookZ = num(R.field(look, ""));
            double horizontal = Math.sqrt(lookX * lookX + lookZ * lookZ);
            // This is the horizontal unit vector perpendicular to the look direction. When looking
            // straight up or down the horizontal length is near zero, so a fixed x axis is used.
            double sx = horizontal > 0.0001 ? -lookZ / horizontal : 1.0;
            double sz = horizontal > 0.0001 ? lookX / horizontal : 0.0;
            // The off hand mirrors the sideways offset, so the beam leaves from the side of the
            // hand used.
            double handSide = String.valueOf(hand).contains("OFF_HAND") ? -1.0 : 1.0;
            // The muzzle sits 0.52 ahead of the eye, 0.34 to the side and 0.31 down.
            Object origin = R.call(R.call(eye, "add", R.call(look, "scale", 0.52)), "add", sx * 0.34 * handSide, -0.31, sz * 0.34 * handSide);
            double dx = num(R.field(probe, "")) - num(R.field(origin, ""));
            double dy = num(R.field(probe, "")) - num(R.field(origin, ""));
            double dz = num(R.field(probe, "")) - num(R.field(origin, ""));
            double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
            // The shot aims from the muzzle at the aim point, normalised to unit length. If the
            // two points coincide, the raw look vector is used.
            Object beamDirection = len > 0.0001 ? R.construct("net.minecraft.world.phys.Vec3", dx / len, dy / len, dz / len) : look;
            int selectedColor = intValue(R.call(R.c("com.lanlanex.mod.item.ModuleSupport"), "color", inHand));
            // The stored colour index picks the block state that BeamManager uses to render the
            // beam.
            Object color = R.call(R.c("com.lanlanex.mod.effect.BeamManager"), "colorState", selectedColor);
            R.call(R.c("com.lanlanex.mod.megafix.LaserFix"), "fire", level, player, origin, beamDirection, 96.0, 3.2, 4.6, 0.32F, 11.0F, 360, color);
            R.msg(player, "" + intValue(R.call(flow, "getEnergy", inHand)) + "", true);
            return R.call(flow, "sidedSuccess", inHand, false);
        } catch (Throwable t) {
            R.msg(player, "" + t.getClass().getSimpleName() + "", true);
            return R.call(flow, "sidedSuccess", inHand, false);
        }
    }

    /**
     * Advances one flying laser by at most its speed. It checks for a field hit first, then a
     * block hit, and otherwise moves on. The laser is removed when it is dead, out of range,
     * stopped by a hit, or when anything throws.
     */
    public static void stepLaser(Object laser) {
        Class<?> laserFix = R.c("com.lanlanex.mod.megafix.LaserFix");
        try {
            if (bool(R.field(laser, "dead"))) { R.call(laserFix, "remove", laser); return; }
            double speed = num(R.field(laser, "speed")), range = num(R.field(laser, "range")), traveled = num(R.field(laser, "travel"));
            // Remaining range caps the step. With speed 4, range 10 and travel 8, the step is 2,
            // and the check at the end then removes the laser.
            double step = Math.min(speed, range - traveled);
            if (step <= 0.0D) { R.call(laserFix, "remove", laser); return; }
            double sx = num(R.field(laser, "")), sy = num(R.field(laser, "")), sz = num(R.field(laser, ""));
            double vx = num(R.field(laser, "")), vy = num(R.field(laser, "")), vz = num(R.field(laser, ""));
            double ex = sx + vx * step, ey = sy + vy * step, ez = sz + vz * step;
            Object block = R.call(laserFix, "firstHit", laser, sx, sy, sz, ex, ey, ez);
            // Fields are searched only up to the first block hit, so a field behind a wall is not
            // struck. With a step of 3.2 and a block at 1.5 along, the search stops at 1.5. With
            // no block, the full step plus 0.001 is used.
            FieldTarget field = findFieldAlongSegment(laser, sx, sy, sz, vx, vy, vz, Math.min(step, block == null ? step + 0.001D : num(R.field(block, "along"))));
            // The field hit wins: the shot is drawn to the sample point, the field section at that
            // block takes the laser's fieldStress, an impact effect plays, and the laser is
            // removed.
            if (field != null) {
                R.setField(laser, field.x, ""); R.setField(laser, field.y, ""); R.setField(laser, field.z, "");
                R.call(laserFix, "draw", laser);
                Object level = R.field(laser, "level");
                int stress = intValue(R.field(laser, "fieldStress"));
                R.call(R.c("com.lanlanex.mod.feature.SectionalFieldManager"), "damageAt", level, field.pos, stress);
                Object hitPos = R.construct("net.minecraft.world.phys.Vec3", field.x, field.y, field.z);
                Object dir = R.construct("net.minecraft.world.phys.Vec3", vx, vy, vz);
                Object laserState = R.field(laser, "state");
                R.call(R.c("com.lanlanex.mod.megafix.ProjectileVisualFix"), "impact", level, hitPos, dir, laserState);
                R.call(laserFix, "remove", laser);
                return;
            }
            // A block hit with no field in front moves the shot to the hit distance along the
            // direction, then draws it, applies the impact and removes it.
            if (block != null) {
                double along = num(R.field(block, "along"));
                R.setField(laser, sx + vx * along, ""); R.setField(laser, sy + vy * along, ""); R.setField(laser, sz + vz * along, "");
                R.call(laserFix, "draw", laser); R.call(laserFix, "impact", laser, block); R.call(laserFix, "remove", laser); return;
            }
            // With no hit the shot moves the full step and its travel grows by the step. It is
            // removed once travel reaches range.
            R.setField(laser, ex, ""); R.setField(laser, ey, ""); R.setField(laser, ez, ""); R.setField(laser, traveled + step, "travel");
            R.call(laserFix, "draw", laser);
            if (traveled + step >= range) R.call(laserFix, "remove", laser);
        } catch (Throwable ignored) {
            // Removal is attempted even after a failure, and a failure in removal itself is
            // swallowed.
            try { R.call(laserFix, "remove", laser); } catch (Throwable ignoredRemoval) { }
        }
    }

    /**
     * Walks the segment in 0.06 steps starting at 0.04. Each sample point and six neighbours 0.18
     * away along each axis are checked, so a thin field just off the line still counts. The first
     * match wins.
     */
    private static FieldTarget findFieldAlongSegment(Object laser, double sx, double sy, double sz, double vx, double vy, double vz, double maxDistance) {
        Object level = R.field(laser, "level"); if (level == null) return null;
        // sample the segment with small offsets around each point so thin fields are not skipped
        double[][] offsets = {{0,0,0},{.18,0,0},{-.18,0,0},{0,.18,0},{0,-.18,0},{0,0,.18},{0,0,-.18}};
        // The 0.001 margin keeps the last sample despite rounding. With maxDistance 0.2 the
        // samples are 0.04, 0.10 and 0.16, giving 21 lookups.
        for (double t = 0.04D; t <= maxDistance + 0.001D; t += 0.06D) {
            double px = sx + vx * t, py = sy + vy * t, pz = sz + vz * t;
            for (double[] offset : offsets) {
                FieldTarget target = fieldAtIncludingSubLevels(level, R.construct("net.minecraft.world.phys.Vec3", px + offset[0], py + offset[1], pz + offset[2]));
                // The returned hit point is the sample on the line, not the offset point that
                // found the field, so the shot stays on its own path.
                if (target != null) { target.x = px; target.y = py; target.z = pz; return target; }
            }
        }
        return null;
    }

    /**
     * Asks the companion first, whose callback checks the position it is handed for a field block.
     * If the companion is missing, fails, or gives no FieldTarget, the world position is floored
     * to a BlockPos and checked directly.
     */
    private static FieldTarget fieldAtIncludingSubLevels(Object level, Object worldPos) {
        try {
            Object companion = sableCompanion();
            if (companion != null) {
                BiFunction<Object, Object, FieldTarget> callback = (ignoredLevel, sablePos) -> fieldTarget(level, sablePos);
                Object result = R.call(companion, "runIncludingSubLevels", level, worldPos, true, null, callback);
                if (result instanceof FieldTarget) return (FieldTarget) result;
            }
        } catch (Throwable ignored) { /* fall back to the plain block lookup */ }
        try {
            int x = (int) Math.floor(num(R.field(worldPos, "")));
            int y = (int) Math.floor(num(R.field(worldPos, "")));
            int z = (int) Math.floor(num(R.field(worldPos, "")));
            return fieldTarget(level, R.construct("net.minecraft.core.BlockPos", x, y, z));
        } catch (Throwable ignored) { return null; }
    }

    private static FieldTarget fieldTarget(Object level, Object pos) {
        try {
            if (pos == null) return null;
            Object state = R.call(level, "getBlockState", pos); if (state == null) return null;
            Object block = R.call(state, "getBlock");
            Object isField = R.call(R.c("com.lanlanex.mod.block.ModBlocks"), "isAnyForceField", block);
            // Only blocks that ModBlocks.isAnyForceField accepts make a target; every other block,
            // and any failure, gives null.
            return Boolean.TRUE.equals(isField) ? new FieldTarget(pos, state) : null;
        } catch (Throwable ignored) { return null; }
    }

    private static synchronized Object sableCompanion() {
        // The flag is set before the lookup, so a failure is cached as null and never retried.
        // synchronized keeps concurrent first calls from racing.
        if (SABLE_LOOKED_UP) return SABLE_COMPANION; SABLE_LOOKED_UP = true;
        try { SABLE_COMPANION = R.field(R.c("dev.ryanhcode.sable.companion.SableCompanion"), "INSTANCE"); }
        catch (Throwable ignored) { SABLE_COMPANION = null; }
        return SABLE_COMPANION;
    }

    public static boolean geometryLocked(Object be) {
        return ArcanePolishHooks.geometryLocked(be);
    }

    public static void handleFieldUpdate(Object level, Object state) {
        ArcaneGameplayHooks.handleFieldUpdate(level, state);
    }

    /**
     * The client only reports success. On the server a click on a generator applies the marker's
     * saved positions to it. A click anywhere else toggles the block next to the clicked face in
     * the saved list.
     */
    public static Object markerUseOn(Object ctx) {
        Class<?> flow = R.c("com.lanlanex.mod.megafix.FinalGameplayFix");
        Object level = R.call(ctx, "getLevel"), pos = R.call(ctx, "getClickedPos"), player = R.call(ctx, "getPlayer"), stack = R.call(ctx, "getItemInHand");
        boolean client = isClient(level); Object success = R.call(flow, "interactionSuccess", client);
        // A missing player, level, position or stack passes the interaction on to other handlers.
        if (player == null || level == null || pos == null || stack == null) return R.call(flow, "interactionPass");
        if (client) return success;
        try {
            List<Object> draft = new ArrayList<>();
            Class<?> marker = R.c("com.lanlanex.mod.item.FieldMarkerItem");
            Object stored = R.call(marker, "loadPositions", stack);
            if (stored instanceof Collection) draft.addAll((Collection<?>) stored);

            Object be = R.call(level, "getBlockEntity", pos);
            if (be != null && be.getClass().getName().equals("com.lanlanex.mod.blockentity.EnergyFieldBlockEntity")) {
                // An empty list or a locked geometry leaves the generator untouched. Otherwise the
                // positions are applied, manual mode is switched on and ship protection off.
                if (draft.isEmpty()) { R.msg(player, "", true); return success; }
                if (geometryLocked(be)) { R.msg(player, "", true); return success; }
                R.callVoid(be, "applyManualPositions", draft); R.callVoid(be, "setManualMode", true); R.callVoid(be, "setShipProtectionMode", false);
                R.msg(player, "" + draft.size() + "", true);
                return success;
            }

            Object face = R.call(ctx, "getClickedFace");
            // The marked block is the one against the clicked face. With no face, the clicked
            // block itself is used.
            Object target = face == null ? pos : R.call(pos, "relative", face); if (target == null) target = pos;
            int existing = draft.indexOf(target);
            // Clicking an already saved position removes it, so two clicks on the same face undo
            // each other. indexOf relies on position equality.
            if (existing >= 0) {
                draft.remove(existing); R.call(marker, "savePositions", stack, draft);
                R.msg(player, "" + draft.size() + "", true); return success;
            }
            // The list is capped at 1024 entries; past that, the click only sends a message.
            if (draft.size() >= 1024) { R.msg(player, "", true); return success; }
            // An immutable copy is stored so a mutable position passed in can't later change the
            // saved entry.
            Object immutable = R.call(target, "immutable"); draft.add(immutable == null ? target : immutable);
            R.call(marker, "savePositions", stack, draft);
            R.msg(player, "" + draft.size() + "", true);
            return success;
        } catch (Throwable t) {
            R.msg(player, "" + t.getClass().getSimpleName() + "", true);
            return success;
        }
    }

    public static void setFieldShape(Object be, int shape) {
        // Shape wraps into 0..2 with floorMod: -1 becomes 2 and 3 becomes 0. Like the setters
        // below, it does nothing while the geometry is locked.
        if (geometryLocked(be)) return; R.setField(be, Math.floorMod(shape, 3), "fieldShape"); rebuildIfActive(be);
    }
    public static void setFieldRadius(Object be, int radius) {
        // Radius clamps to 1..64: 0 becomes 1 and 80 becomes 64.
        if (geometryLocked(be)) return; R.setField(be, Math.max(1, Math.min(64, radius)), "fieldRadius"); rebuildIfActive(be);
    }
    public static void setManualMode(Object be, boolean manual) {
        // Turning manual mode on clears ship protection. Turning it off leaves ship protection as
        // it was.
        if (geometryLocked(be)) return; R.setField(be, manual, "manualMode"); if (manual) R.setField(be, false, "shipProtectionMode"); rebuildIfActive(be);
    }
    public static void setShipProtectionMode(Object be, boolean value) {
        ArcaneGameplayHooks.setProtectionMode(be, value);
    }
    public static void applyManualPositions(Object be, Object packetSet) {
        if (geometryLocked(be)) return;
        try {
            Object raw = R.field(be, "manualPositions"); if (!(raw instanceof List)) return;
            @SuppressWarnings("unchecked") List<Object> list = (List<Object>) raw;
            // The list is replaced in place, so any holder of it sees the new contents. A
            // non-collection argument leaves it empty, and manual mode is still switched on below.
            list.clear(); if (packetSet instanceof Collection) for (Object p : (Collection<?>) packetSet) { Object immutable = R.call(p, "immutable"); list.add(immutable == null ? p : immutable); }
            R.setField(be, true, "manualMode"); R.setField(be, false, "shipProtectionMode"); rebuildIfActive(be);
        } catch (Throwable ignored) { }
    }
    private static void rebuildIfActive(Object be) {
        // The field is rebuilt only when active. setChanged runs either way so the new settings
        // are saved.
        if (R.b(be, "isActive")) R.callVoid(be, "rebuildField"); R.callVoid(be, "setChanged");
    }

    /**
     * Runs only while the player sneaks. It reads the stack in the other hand, upgrades or
     * recolours the clicked item, and uses up one module unless the player is in creative mode. It
     * returns false for other items so the caller's normal use goes on.
     */
    public static boolean installModuleFromOtherHand(Object player, Object hand, Object stackInClickedHand) {
        try {
            Class<?> moduleSupport = R.c("com.lanlanex.mod.item.ModuleSupport");
            if (!Boolean.TRUE.equals(R.call(moduleSupport, "isShift", player))) return false;
            Object mainHand = R.statField("net.minecraft.world.InteractionHand", "MAIN_HAND");
            Object offHand = R.statField("net.minecraft.world.InteractionHand", "OFF_HAND");
            Object otherHand = hand == mainHand ? offHand : mainHand;
            Object stack = R.call(player, "getItemInHand", otherHand);
            if (stack == null || R.b(stack, "isEmpty")) return false;
            Object item = R.call(stack, "getItem");
            Object range = R.statField("com.lanlanex.mod.feature.FeatureRegistry", "RANGE_MODULE");
            Object power = R.statField("com.lanlanex.mod.feature.FeatureRegistry", "POWER_MODULE");
            Object cooling = R.statField("com.lanlanex.mod.feature.FeatureRegistry", "COOLING_MODULE");
            Object recovery = R.statField("com.lanlanex.mod.feature.FeatureRegistry", "RECOVERY_MODULE");
            String tier;
            String name;
            if (item == R.statField("com.lanlanex.mod.feature.FeatureRegistry", "COLOR_MODULE")) {
                // A colour module moves to the next palette entry and wraps from the last back to
                // 0.
                int next = Math.floorMod(intValue(R.call(moduleSupport, "color", stackInClickedHand)) + 1, BeamPalette.COUNT);
                putTagInt(stackInClickedHand, "BeamColor", next);
                if (!isCreative(player)) R.callVoid(stack, "shrink", 1);
                R.msg(player, "" + R.call(moduleSupport, "colorName", next) + "", true);
                return true;
            }
            if (item == range) { tier = "MRange"; name = ""; }
            else if (item == power) { tier = "MPower"; name = ""; }
            else if (item == cooling) { tier = "MCooling"; name = ""; }
            else if (item == recovery) { tier = "MRecovery"; name = ""; }
            else return false;
            // The read level is already clamped to 0..3. At level 3 the install is refused with a
            // message, returns true, and leaves the module in hand.
            int level = intValue(R.call(moduleSupport, "level", stackInClickedHand, tier));
            if (level >= 3) { R.msg(player, "" + name + "", true); return true; }
            putTagInt(stackInClickedHand, tier, level + 1);
            if (!isCreative(player)) R.callVoid(stack, "shrink", 1);
            R.msg(player, "" + name + "" + roman(level + 1) + "", true);
            return true;
        } catch (Throwable ignored) { return false; }
    }

    public static String generatorModuleName(int index) {
        switch (index) { case 0: return ""; case 1: return ""; case 2: return ""; case 3: return ""; default: return ""; }
    }
    private static void putTagInt(Object stack, String key, int value) {
        R.call(R.c("com.lanlanex.mod.megafix.FinalGameplayFix"), "putTagInt", stack, key, value);
    }
    /**
     * The instabuild ability marks creative mode, where modules are not used up.
     */
    private static boolean isCreative(Object player) { return bool(R.field(R.call(player, "getAbilities"), "instabuild")); }
    private static String roman(int value) { return value == 1 ? "" : value == 2 ? "II" : "III"; }
    /**
     * isClientSide is read as a field first, and the method is the fallback.
     */
    private static boolean isClient(Object level) { Object f = R.field(level, "isClientSide"); if (f instanceof Boolean) return (Boolean) f; return Boolean.TRUE.equals(R.call(level, "isClientSide")); }
    private static boolean bool(Object v) { return v instanceof Boolean && (Boolean) v; }
    /**
     * Non-numbers, including null, read as zero, so missing reflective values fail soft.
     */
    private static int intValue(Object v) { return v instanceof Number ? ((Number) v).intValue() : 0; }
    private static long longValue(Object v) { return v instanceof Number ? ((Number) v).longValue() : 0L; }
    private static double num(Object v) { return v instanceof Number ? ((Number) v).doubleValue() : 0.0D; }

    /**
     * Holds the field block's position and state, plus the point on the laser path where it was
     * found.
     */
    private static final class FieldTarget { final Object pos, state; double x, y, z; FieldTarget(Object pos, Object state) { this.pos = pos; this.state = state; } }
}
