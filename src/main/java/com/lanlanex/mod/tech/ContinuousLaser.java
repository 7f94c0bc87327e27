/*
 * Runs a held laser as a server-side session. use checks module installation, suppression and
 * energy, starts the use animation, and on the server stores a Session keyed by player UUID. Each
 * server tick rechecks that every session is still valid, charges energy whenever its meter is
 * due, and fires. Firing traces from the eye to the nearest block or living entity, draws the beam
 * from a muzzle point beside the view, damages any entity hit and feeds force field exposure.
 * Release, an invalid state, low energy or a tick error each remove the session and clear its
 * beam.
 */
package com.lanlanex.mod.tech;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class ContinuousLaser {
    /**
     * Energy charged each time the meter is due, and also the minimum charge needed to start or
     * keep firing.
     */
    public static final int ENERGY_PER_SECOND = 800;
    private static final String GAME = "com.lanlanex.mod.megafix.FinalGameplayFix";
    private static final String MODULE = "com.lanlanex.mod.item.ModuleSupport";
    /**
     * Holds at most one session per player, because use calls stop before putting a new one.
     */
    private static final Map<UUID, Session> ACTIVE = new HashMap<>();
    /**
     * Holds the server seen on the last tick; a different server clears all sessions and beam
     * visuals left from the previous one.
     */
    private static Object currentServer;

    private ContinuousLaser() { }

    /**
     * Holds per-player laser state. The level, stack and hand are captured at start and compared
     * by identity every tick in valid.
     */
    private static final class Session {
        final Object level;
        final Object player;
        final Object stack;
        final Object hand;
        final String key;
        final BeamMath.Meter meter = new BeamMath.Meter();
        /**
         * Earliest game time at which this beam may damage an entity again.
         */
        long nextDamage;
        final FieldSystems.Exposure exposure = new FieldSystems.Exposure();
        Session(Object level, Object player, Object stack, Object hand) {
            this.level = level;
            this.player = player;
            this.stack = stack;
            this.hand = hand;
            // Beam visual id, cleared when the session stops.
            key = "ofs:laser:" + TechAccess.call(player, "getUUID");
        }
    }

    /**
     * The beam end point plus what it struck: an entity, or a block position with its state, or
     * nothing when the ray reached full range.
     */
    private record Hit(BeamMath.V point, Object entity, Object blockPos, Object state) {
        boolean present() { return entity != null || blockPos != null; }
    }

    /**
     * Reads the level's isClientSide field through reflection.
     */
    private static boolean client(Object level) { return TechAccess.yes(TechAccess.field(level, "isClientSide")); }

    private static Object result(String method, Object stack) {
        return TechAccess.call(TechAccess.type("net.minecraft.world.InteractionResultHolder"), method, stack);
    }

    private static boolean suppressed(Object player) {
        return TechAccess.yes(TechAccess.call(TechAccess.type(GAME), "suppressed", player));
    }

    private static int energy(Object stack) {
        return TechAccess.integer(TechAccess.call(TechAccess.type(GAME), "getEnergy", stack));
    }

    private static void message(Object player, String key, Object... arguments) {
        Object component = TechAccess.call(TechAccess.type("net.minecraft.network.chat.Component"), "translatable", key, arguments);
        TechAccess.call(player, "displayClientMessage", component, true);
    }

    /**
     * On the server, a successful module install consumes the click without firing, while
     * suppression or less than 800 energy fails with a status message. The client skips these
     * checks and only starts using the item.
     */
    public static Object use(Object level, Object player, Object hand) {
        Object stack = TechAccess.call(player, "getItemInHand", hand);
        try {
            if (!client(level)) {
                if (TechAccess.yes(TechAccess.call(TechAccess.type(GAME), "installModule", player, hand, stack)))
                    return result("consume", stack);
                if (suppressed(player)) { message(player, "message.energyfield.laser.suppressed"); return result("fail", stack); }
                if (energy(stack) < ENERGY_PER_SECOND) {
                    message(player, "message.energyfield.laser.empty", ENERGY_PER_SECOND);
                    return result("fail", stack);
                }
            }
            TechAccess.call(player, "startUsingItem", hand);
            if (!client(level)) {
                UUID identity = (UUID) TechAccess.call(player, "getUUID");
                // Ends any previous session and clears its beam before the new session replaces
                // it.
                stop(player);
                ACTIVE.put(identity, new Session(level, player, stack, hand));
            }
            return result("consume", stack);
        } catch (RuntimeException exception) {
            TechAccess.report("start continuous laser", exception);
            return result("fail", stack);
        }
    }

    /**
     * The remaining use time is ignored, and only the server session is ended.
     */
    public static void release(Object stack, Object level, Object player, int timeLeft) {
        if (!client(level)) stop(player);
    }

    public static void stop(Object player) {
        Session session = ACTIVE.remove((UUID) TechAccess.call(player, "getUUID"));
        if (session != null) BeamVisuals.clear(session.key);
    }

    /**
     * Returns true only for a slot change or a different item, so a change to the stack alone,
     * with the same item in the same slot, returns false.
     */
    public static boolean reequip(Object oldStack, Object newStack, boolean changedSlot) {
        return changedSlot || TechAccess.call(oldStack, "getItem") != TechAccess.call(newStack, "getItem");
    }

    public static void tick(Object event) {
        try {
            Object server = TechAccess.call(event, "getServer");
            if (currentServer != null && currentServer != server) { ACTIVE.clear(); BeamVisuals.reset(); }
            currentServer = server;
            // Iterates over a copy because stop removes entries from ACTIVE during the loop.
            for (Session session : new ArrayList<>(ACTIVE.values())) {
                try {
                    if (!valid(session)) { stop(session.player); continue; }
                    long time = TechAccess.time(session.level);
                    if (session.meter.due(time)) {
                        int value = energy(session.stack);
                        // Energy below 800 stops both the session and the player's use, so 700
                        // left ends the beam. At exactly 800 the charge drops to 0 and the beam
                        // continues until the next charge.
                        if (value < ENERGY_PER_SECOND) {
                            stop(session.player);
                            TechAccess.call(session.player, "stopUsingItem");
                            message(session.player, "message.energyfield.laser.empty", ENERGY_PER_SECOND);
                            continue;
                        }
                        TechAccess.call(TechAccess.type(GAME), "setEnergy", session.stack, value - ENERGY_PER_SECOND);
                        session.meter.paid(time);
                        message(session.player, "message.energyfield.laser.energy", value - ENERGY_PER_SECOND, 24000);
                    }
                    fire(session, time);
                } catch (RuntimeException exception) {
                    stop(session.player);
                    TechAccess.call(session.player, "stopUsingItem");
                    TechAccess.report("continuous laser tick", exception);
                }
            }
            // Beam visuals advance once, after all sessions have fired.
            BeamVisuals.tick();
        } catch (RuntimeException exception) { TechAccess.report("beam server tick", exception); }
    }

    /**
     * The session ends if the player is dead, removed, a spectator, disconnected, in another
     * level, no longer using an item, or suppressed. It also ends if the stack is no longer in the
     * hand or use slot, and because the stack checks use identity, a replaced stack instance ends
     * it too.
     */
    private static boolean valid(Session session) {
        return TechAccess.yes(TechAccess.call(session.player, "isAlive"))
                && !TechAccess.yes(TechAccess.call(session.player, "isRemoved"))
                && !TechAccess.yes(TechAccess.call(session.player, "isSpectator"))
                && !TechAccess.yes(TechAccess.call(session.player, "hasDisconnected"))
                && TechAccess.call(session.player, "level") == session.level
                && TechAccess.yes(TechAccess.call(session.player, "isUsingItem"))
                && TechAccess.call(session.player, "getItemInHand", session.hand) == session.stack
                && TechAccess.call(session.player, "getUseItem") == session.stack
                && !suppressed(session.player);
    }

    private static int module(Object stack, String method) {
        return TechAccess.integer(TechAccess.call(TechAccess.type(MODULE), method, stack));
    }

    /**
     * Clips against block outlines and ignores fluids. A miss returns a Hit at the requested end
     * with nothing struck, so present() is false.
     */
    private static Hit blockRay(Object level, Object player, BeamMath.V start, BeamMath.V end) {
        Object clip = TechAccess.make("net.minecraft.world.level.ClipContext",
                BeamVisuals.vec(start), BeamVisuals.vec(end),
                TechAccess.constant("net.minecraft.world.level.ClipContext$Block", "OUTLINE"),
                TechAccess.constant("net.minecraft.world.level.ClipContext$Fluid", "NONE"), player);
        Object result = TechAccess.call(level, "clip", clip);
        if (!"BLOCK".equals(String.valueOf(TechAccess.call(result, "getType")))) return new Hit(end, null, null, null);
        Object position = TechAccess.call(result, "getBlockPos");
        return new Hit(BeamVisuals.vector(TechAccess.call(result, "getLocation")), null, position, TechAccess.call(level, "getBlockState", position));
    }

    /**
     * The block hit shortens the ray first. Living entities in the segment's box, grown by 0.2,
     * are then tested with their own boxes grown by 0.035. The hit value is a fraction of the
     * eye-to-end line, and the smallest one below 1.0 wins. For example, a block at 40 blocks and
     * an entity entered at fraction 0.5 give a point 20 blocks out. The shooter is passed to
     * getEntities as the entity to leave out.
     */
    private static Hit aimedHit(Session session, BeamMath.V eye, BeamMath.V requested) {
        Hit nearest = blockRay(session.level, session.player, eye, requested);
        BeamMath.V end = nearest.point;
        Object box = TechAccess.make("net.minecraft.world.phys.AABB",
                Math.min(eye.x(), end.x()) - 0.2, Math.min(eye.y(), end.y()) - 0.2, Math.min(eye.z(), end.z()) - 0.2,
                Math.max(eye.x(), end.x()) + 0.2, Math.max(eye.y(), end.y()) + 0.2, Math.max(eye.z(), end.z()) + 0.2);
        Object entities = TechAccess.call(session.level, "getEntities", session.player, box);
        double best = 1.0;
        for (Object candidate : (Iterable<?>) entities) {
            if (!TechAccess.type("net.minecraft.world.entity.LivingEntity").isInstance(candidate)
                    || !TechAccess.yes(TechAccess.call(candidate, "isAlive"))
                    || TechAccess.yes(TechAccess.call(candidate, "isSpectator"))) continue;
            Object candidateBox = TechAccess.call(candidate, "getBoundingBox");
            double hit = BeamMath.intersect(eye, end,
                    new BeamMath.V(number(candidateBox, "minX") - 0.035, number(candidateBox, "minY") - 0.035, number(candidateBox, "minZ") - 0.035),
                    new BeamMath.V(number(candidateBox, "maxX") + 0.035, number(candidateBox, "maxY") + 0.035, number(candidateBox, "maxZ") + 0.035));
            if (hit < best) {
                best = hit;
                nearest = new Hit(eye.add(end.sub(eye).scale(hit)), candidate, null, null);
            }
        }
        return nearest;
    }

    private static double number(Object object, String field) {
        return ((Number) TechAccess.field(object, field)).doubleValue();
    }

    /**
     * Offsets from the eye along the view: 1.304 forward, 0.654 toward the holding arm's side and
     * 0.406 down. across is the horizontal vector perpendicular to the view, and it falls back to
     * +X when looking straight up or down.
     */
    public static BeamMath.V muzzle(Object player, Object hand) {
        BeamMath.V eye = BeamVisuals.vector(TechAccess.call(player, "getEyePosition"));
        BeamMath.V forward = BeamVisuals.vector(TechAccess.call(player, "getViewVector", 1F)).unit();
        double horizontal = Math.hypot(forward.x(), forward.z());
        BeamMath.V across = horizontal < 0.0001 ? new BeamMath.V(1, 0, 0)
                : new BeamMath.V(-forward.z() / horizontal, 0, forward.x() / horizontal);
        double side = String.valueOf(TechAccess.call(player, "getMainArm")).equals("LEFT") ? -1 : 1;
        if (String.valueOf(hand).equals("OFF_HAND")) side = -side;
        BeamMath.V upward = across.cross(forward).unit();
        return eye.add(forward.scale(1.304)).add(across.scale(0.654 * side)).add(upward.scale(-0.406));
    }

    /**
     * Runs the same hit search as the server beam but uses the interpolated eye and view for the
     * frame. The temporary Session only supplies the level and player, and its stack and hand are
     * null.
     */
    public static BeamMath.V visualEnd(Object player, float partialTick, double range) {
        Object level = TechAccess.call(player, "level");
        BeamMath.V eye = BeamVisuals.vector(TechAccess.call(player, "getEyePosition", partialTick));
        BeamMath.V forward = BeamVisuals.vector(TechAccess.call(player, "getViewVector", partialTick)).unit();
        Session session = new Session(level, player, null, null);
        return aimedHit(session, eye, eye.add(forward.scale(range))).point();
    }

    /**
     * True when any block lies between the eye and the given point.
     */
    public static boolean muzzleObstructed(Object player, BeamMath.V end, float partialTick) {
        BeamMath.V eye = BeamVisuals.vector(TechAccess.call(player, "getEyePosition", partialTick));
        return blockRay(TechAccess.call(player, "level"), player, eye, end).present();
    }

    private static void fire(Session session, long time) {
        BeamMath.V eye = BeamVisuals.vector(TechAccess.call(session.player, "getEyePosition"));
        BeamMath.V look = BeamVisuals.vector(TechAccess.call(session.player, "getViewVector", 1F)).unit();
        // Range is 96 plus 8 per range module level, capped at 160; level 3 gives 120, and level 8
        // or more gives 160.
        double range = Math.min(160, 96 + 8 * module(session.stack, "range"));
        Hit actual = aimedHit(session, eye, eye.add(look.scale(range)));
        BeamMath.V start = muzzle(session.player, session.hand);
        // Checks the eye-to-muzzle segment for blocks.
        Hit blocked = blockRay(session.level, session.player, eye, start);
        BeamMath.V beamStart = start;
        Hit presented = actual;
        // A muzzle inside a wall draws the beam from the eye instead
        if (blocked.present()) { beamStart = eye; presented = blocked; }
        else {
            // With a clear muzzle, a block between the muzzle and the aimed point replaces that
            // point as the drawn end if it is more than 0.015 nearer, so the beam stops at the
            // wall it actually crosses.
            Hit side = blockRay(session.level, session.player, start, actual.point());
            if (side.present() && start.distance(side.point()) + 0.015 < start.distance(actual.point()))
                presented = side;
        }
        BeamVisuals.laser(session.level, session.key, beamStart, presented.point(),
                module(session.stack, "color"), presented.present());
        int power = module(session.stack, "power");
        // Damage is 10 plus 2 per power level, so power 2 deals 14, and a successful hurt also
        // sets 20 fire ticks. The 10-tick cooldown starts whether or not hurt succeeds, and it
        // applies to whatever entity is hit next.
        if (presented.entity() != null && time >= session.nextDamage) {
            session.nextDamage = time + 10L;
            Object source = TechAccess.call(TechAccess.call(session.level, "damageSources"), "playerAttack", session.player);
            if (TechAccess.yes(TechAccess.call(presented.entity(), "hurt", source, 10F + 2F * power)))
                TechAccess.call(presented.entity(), "setRemainingFireTicks", 20);
        }
        // Called on every fire, even with no block hit, so exposure resets when the beam leaves a
        // force field.
        FieldSystems.laserContact(session.exposure, session.level, presented.blockPos(), presented.state(), time);
    }

    public static void gravityDraw(Object level, Object player, Object stack, Object startObject,
            Object endObject, Object colorObject, float progress, int stableKey) {
        Object main = TechAccess.constant("net.minecraft.world.InteractionHand", "MAIN_HAND");
        // The main hand is chosen only when it holds this exact stack; otherwise the off hand is
        // used.
        Object hand = TechAccess.call(player, "getItemInHand", main) == stack ? main
                : TechAccess.constant("net.minecraft.world.InteractionHand", "OFF_HAND");
        BeamVisuals.gravity(level, "gravity_" + TechAccess.call(player, "getUUID"), BeamVisuals.vec(muzzle(player, hand)),
                endObject, colorObject, progress, stableKey);
    }
}
