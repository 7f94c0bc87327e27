/*
 * Draws energy beams on the client after particles are rendered, reading each beam from the custom
 * name of a block display entity that starts with "OFSB1|". render scans the entities every frame
 * and decodes changed names into BeamData. Each entity keeps a Sample that blends its old
 * endpoints into the new ones over one tick, and samples whose entities are gone are dropped. When
 * the owning player is loaded, the start point is moved to a computed muzzle and the end may be
 * retargeted. All geometry is camera-relative quads: faded ribbons layered into beams, rings and
 * flares, written through a render type and method handles built once. gravityActive reads the
 * same shared samples, which are cleared whenever the client level changes.
 */
package com.lanlanex.mod.tech;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector4f;

public final class ClientBeamRenderer {
    /**
     * vertex multiplies alpha by this and clamps it to [0,1], so 0.4 becomes 0.8 and any alpha of
     * 0.5 or more is fully opaque.
     */
    private static final float EMISSIVE_GAIN = 2F;
    /**
     * renderType, addVertex and setColor are all filled by renderType(); render calls it before
     * the first getBuffer, so vertex() never runs with null handles.
     */
    private static Object renderType;
    /**
     * Level that the samples belong to; render clears SAMPLES when it changes, and gravityActive
     * answers false for a player in any other level.
     */
    private static Object lastLevel;
    private static MethodHandle addVertex, setColor;
    /**
     * Keyed by the display entity's UUID; trimmed each frame to the entities seen in that pass.
     */
    private static final Map<UUID, Sample> SAMPLES = new HashMap<>();

    private ClientBeamRenderer() {}

    /**
     * Returns true only if some live sample is a "G" beam whose owner string matches the player's
     * UUID text, whose hand index matches, and whose expiry tick is still ahead of the level time.
     * Expired samples stay in the map while their entity exists, so the expiry test is needed.
     */
    public static boolean gravityActive(Object player, int hand) {
        Object level = TechAccess.call(player, "level"); if(lastLevel != level) return false;
        String owner = String.valueOf(TechAccess.call(player, "getUUID")); long now = TechAccess.time(level);
        for(Sample sample:SAMPLES.values()) { BeamData d = sample.data; if(d.kind().equals("G") && d.owner().equals(owner) && d.hand() == hand && d.expires() > now) return true; }
        return false;
    }

    /**
     * Keeps the decoded beam and the endpoints that were on screen when it arrived; from/to blend
     * over one unit of render time, which is one tick. Example: received at 100.0, now 100.25
     * gives t=0.25, a quarter of the way to the new endpoint; from 101.0 on, t is 1.
     */
    private static final class Sample {
        String encoded; BeamData data; BeamMath.V previousFrom, previousTo; double received;
        /**
         * A fresh sample starts with previous equal to the new endpoints, so nothing slides in.
         */
        Sample(String encoded, BeamData data, double now) { this.encoded = encoded; this.data = data; previousFrom = data.from(); previousTo = data.to(); received = now; }
        BeamMath.V from(double now) { double t = Math.min(1, Math.max(0, now - received)); return mix(previousFrom, data.from(), t); }
        BeamMath.V to(double now) { double t = Math.min(1, Math.max(0, now - received)); return mix(previousTo, data.to(), t); }
    }

    /**
     * a + (b - a)·t: t=0 gives a, t=1 gives b.
     */
    private static BeamMath.V mix(BeamMath.V a, BeamMath.V b, double t) { return a.add(b.sub(a).scale(t)); }

    private static float number(Object number) { return ((Number)number).floatValue(); }

    /**
     * t comes first; t=0 gives the old value a, t=1 the new value b.
     */
    private static float lerp(float t, float a, float b) { return a + (b - a) * t; }

    /**
     * Built on first use and cached. The composite state uses the lightning shader and
     * transparency, LEQUAL depth test, no culling and a colour-only write mask. The type takes
     * position-colour quads with a 4096 buffer size.
     */
    private static Object renderType() throws ReflectiveOperationException {
        if(renderType != null) return renderType;
        Object state = TechAccess.call(TechAccess.type("net.minecraft.client.renderer.RenderType$CompositeState"), "builder");
        for(String[] step : new String[][]{
            {"setShaderState","RENDERTYPE_LIGHTNING_SHADER"}, {"setTransparencyState","LIGHTNING_TRANSPARENCY"},
            {"setDepthTestState","LEQUAL_DEPTH_TEST"}, {"setCullState","NO_CULL"}, {"setWriteMaskState","COLOR_WRITE"},
            {"setOutputState","MAIN_TARGET"}
        }) TechAccess.call(state, step[0], TechAccess.constant("net.minecraft.client.renderer.RenderStateShard", step[1]));
        renderType = TechAccess.call(TechAccess.type("net.minecraft.client.renderer.RenderType"), "create", "ofs_energy_beam",
            TechAccess.constant("com.mojang.blaze3d.vertex.DefaultVertexFormat", "POSITION_COLOR"),
            TechAccess.constant("com.mojang.blaze3d.vertex.VertexFormat$Mode", "QUADS"), 4096, false, false,
            TechAccess.call(state, "createCompositeState", false));
        Class<?> vertex = TechAccess.type("com.mojang.blaze3d.vertex.VertexConsumer");
        // asType widens the receiver and return to Object, so invokeExact can be called on the
        // untyped consumer; the call site must then cast the result to exactly Object.
        addVertex = MethodHandles.publicLookup().unreflect(vertex.getMethod("addVertex", Matrix4f.class, float.class, float.class, float.class))
            .asType(MethodType.methodType(Object.class, Object.class, Matrix4f.class, float.class, float.class, float.class));
        setColor = MethodHandles.publicLookup().unreflect(vertex.getMethod("setColor", float.class, float.class, float.class, float.class))
            .asType(MethodType.methodType(Object.class, Object.class, float.class, float.class, float.class, float.class));
        return renderType;
    }

    /**
     * Appends one vertex: addVertex sets the position, and setColor on the returned builder sets
     * RGB plus the gained, clamped alpha.
     */
    private static void vertex(Object consumer, Matrix4f matrix, BeamMath.V p, float[] rgb, float alpha) throws Throwable {
        Object added = (Object) addVertex.invokeExact(consumer, matrix, (float)p.x(), (float)p.y(), (float)p.z());
        Object colored = (Object) setColor.invokeExact(added, rgb[0], rgb[1], rgb[2], (float)Math.max(0, Math.min(1, alpha * EMISSIVE_GAIN)));
    }

    /**
     * eye is the camera-relative midpoint, so -eye points at the camera; crossing it with the axis
     * gives a width direction that faces the ribbon toward the viewer. If the axis points almost
     * straight at the camera (length under 1e-5), X or Y is used instead.
     */
    private static BeamMath.V side(BeamMath.V axis, BeamMath.V eye) {
        BeamMath.V side = axis.cross(eye.scale(-1)); if(side.length() < .00001) side = axis.cross(Math.abs(axis.y()) > .9 ? new BeamMath.V(1, 0, 0) : new BeamMath.V(0, 1, 0));
        return side.unit();
    }

    /**
     * Builds one flat strip; width is a half-width, because s runs from -1 to 1. Alpha follows
     * exp(-5s²) minus exp(-5), so the edges reach exactly 0. Example: s=0 gives about 0.993·alpha,
     * s=±0.4 gives 0.449-0.0067≈0.443·alpha, s=±1 gives 0. Segments shorter than 0.0005 are
     * skipped.
     */
    private static void ribbon(Object consumer, Matrix4f matrix, BeamMath.V a, BeamMath.V b, double width, float[] rgb, float alpha) throws Throwable {
        BeamMath.V axis = b.sub(a); if(axis.length() < .0005) return;
        BeamMath.V side = side(axis.unit(), a.add(b).scale(.5)); int segments = 10;
        for(int i = 0; i < segments; i++) {
            // Ten slices: i=0 covers s from -1 to -0.8, i=9 covers 0.8 to 1.
            double s0 = 2D * i / segments - 1, s1 = 2D * (i + 1) / segments - 1;
            float alpha0 = alpha * (float)(Math.exp(-s0 * s0 * 5.0) - Math.exp(-5.0));
            float alpha1 = alpha * (float)(Math.exp(-s1 * s1 * 5.0) - Math.exp(-5.0));
            BeamMath.V u0 = side.scale(s0 * width), u1 = side.scale(s1 * width);
            // The four vertices form one quad across the strip; NO_CULL makes the winding
            // irrelevant.
            vertex(consumer, matrix, a.add(u0), rgb, alpha0); vertex(consumer, matrix, a.add(u1), rgb, alpha1);
            vertex(consumer, matrix, b.add(u1), rgb, alpha1); vertex(consumer, matrix, b.add(u0), rgb, alpha0);
        }
    }

    /**
     * Three stacked ribbons: a faint halo 3.2× wide at 16% alpha, a body 1.3× wide at 66%, and a
     * thin near-white core 0.24× wide at full alpha.
     */
    private static void beam(Object consumer, Matrix4f matrix, BeamMath.V a, BeamMath.V b, double width, float[] rgb, float alpha) throws Throwable {
        ribbon(consumer, matrix, a, b, width * 3.2, rgb, alpha * .16F);
        ribbon(consumer, matrix, a, b, width * 1.3, rgb, alpha * .66F);
        ribbon(consumer, matrix, a, b, width * .24, new float[]{.9F,.98F,1F}, alpha);
    }

    /**
     * Crosses with up unless the axis is within |y|≥0.9 of vertical, where X is used, so the cross
     * product never vanishes.
     */
    private static BeamMath.V perpendicular(BeamMath.V axis) {
        return axis.cross(Math.abs(axis.y()) < .9 ? new BeamMath.V(0, 1, 0) : new BeamMath.V(1, 0, 0)).unit();
    }

    /**
     * Forty chords of π/20 (9°) close a full circle in the plane perpendicular to axis, each drawn
     * as a ribbon of the given width.
     */
    private static void ring(Object consumer, Matrix4f matrix, BeamMath.V center, BeamMath.V axis, double radius, float[] rgb, float alpha, double width) throws Throwable {
        BeamMath.V u = perpendicular(axis), v = axis.cross(u).unit();
        for(int i = 0; i < 40; i++) {
            double a0 = i * Math.PI / 20, a1 = (i + 1) * Math.PI / 20;
            BeamMath.V p0 = center.add(u.scale(Math.cos(a0) * radius)).add(v.scale(Math.sin(a0) * radius));
            BeamMath.V p1 = center.add(u.scale(Math.cos(a1) * radius)).add(v.scale(Math.sin(a1) * radius));
            ribbon(consumer, matrix, p0, p1, width, rgb, alpha);
        }
    }

    /**
     * Twenty-four 15° wedges around center, with alpha at the centre fading to 0 at the rim. Each
     * triangle is sent as a quad by repeating the centre. The disc's normal is center itself, and
     * since points are camera-relative it faces the camera.
     */
    private static void flare(Object consumer, Matrix4f matrix, BeamMath.V center, double radius, float[] rgb, float alpha) throws Throwable {
        BeamMath.V axis = center.unit(), u = perpendicular(axis), v = axis.cross(u).unit();
        for(int i = 0; i < 24; i++) {
            double a0 = i * Math.PI / 12, a1 = (i + 1) * Math.PI / 12;
            BeamMath.V p0 = center.add(u.scale(Math.cos(a0) * radius)).add(v.scale(Math.sin(a0) * radius));
            BeamMath.V p1 = center.add(u.scale(Math.cos(a1) * radius)).add(v.scale(Math.sin(a1) * radius));
            vertex(consumer, matrix, center, rgb, alpha); vertex(consumer, matrix, p0, rgb, 0); vertex(consumer, matrix, p1, rgb, 0);
            vertex(consumer, matrix, center, rgb, alpha);
        }
    }

    /**
     * Replays the first-person hand transforms on a fresh PoseStack: hurt and view bob, sway,
     * swing, equip height and the item's display transform. It takes the muzzle point through the
     * hand projection and back through the inverse of the level's projection·modelview, so the
     * world point lines up with where the gun tip is drawn.
     */
    private static BeamMath.V firstPersonMuzzle(Object mc, Object player, Object hand, Object camera, Object event, float partial, boolean gravity) {
        Object renderer = TechAccess.field(mc, "gameRenderer"), handRenderer = TechAccess.field(renderer, "itemInHandRenderer");
        Object pose = TechAccess.make("com.mojang.blaze3d.vertex.PoseStack");
        TechAccess.call(renderer, "bobHurt", pose, partial);
        if(TechAccess.yes(TechAccess.call(TechAccess.call(TechAccess.field(mc, "options"), "bobView"), "get")))
            TechAccess.call(renderer, "bobView", pose, partial);
        float bobX = lerp(partial, number(TechAccess.field(player, "xBobO")), number(TechAccess.field(player, "xBob")));
        float bobY = lerp(partial, number(TechAccess.field(player, "yBobO")), number(TechAccess.field(player, "yBob")));
        // Sway is (view rotation − interpolated bob) × π/1800, i.e. a tenth of the lag in degrees,
        // in radians. Example: pitch 30° with bob 25° turns the pose by 0.5°.
        TechAccess.call(pose, "mulPose", new Quaternionf().rotationX((number(TechAccess.call(player, "getViewXRot", partial)) - bobX) * (float)Math.PI / 1800));
        TechAccess.call(pose, "mulPose", new Quaternionf().rotationY((number(TechAccess.call(player, "getViewYRot", partial)) - bobY) * (float)Math.PI / 1800));
        boolean off = hand.toString().equals("OFF_HAND"); Object arm = TechAccess.call(player, "getMainArm");
        // The off hand uses the opposite arm; side is -1 for the left arm and flips the horizontal
        // swing offset.
        if(off) arm = TechAccess.call(arm, "getOpposite"); boolean left = arm.toString().equals("LEFT"); float side = left ? -1F : 1F;
        // Hand height interpolated by partial tick, inverted so 0 means fully raised.
        float equip = 1F - lerp(partial, number(TechAccess.field(handRenderer, off ? "oOffHandHeight" : "oMainHandHeight")), number(TechAccess.field(handRenderer, off ? "offHandHeight" : "mainHandHeight")));
        float swing = hand.equals(TechAccess.field(player, "swingingArm")) ? number(TechAccess.call(player, "getAttackAnim", partial)) : 0F;
        // While this hand is using an item, the swing translation and attack transform are left
        // out.
        boolean eating = TechAccess.yes(TechAccess.call(player, "isUsingItem")) && TechAccess.integer(TechAccess.call(player, "getUseItemRemainingTicks")) > 0 && hand.equals(TechAccess.call(player, "getUsedItemHand"));
        if(!eating) {
            float sa = (float)Math.sqrt(swing);
            TechAccess.call(pose, "translate", side * -.4F * (float)Math.sin(sa * Math.PI), .2F * (float)Math.sin(sa * Math.PI * 2), -.2F * (float)Math.sin(swing * Math.PI));
        }
        TechAccess.call(handRenderer, "applyItemArmTransform", pose, arm, equip);
        if(!eating) TechAccess.call(handRenderer, "applyItemArmAttackTransform", pose, arm, swing);
        Object stack = TechAccess.call(player, "getItemInHand", hand), model = TechAccess.call(TechAccess.call(mc, "getItemRenderer"), "getModel", stack, TechAccess.field(mc, "level"), player, 0);
        Object context = TechAccess.constant("net.minecraft.world.item.ItemDisplayContext", left ? "FIRST_PERSON_LEFT_HAND" : "FIRST_PERSON_RIGHT_HAND");
        TechAccess.call(TechAccess.call(TechAccess.call(model, "getTransforms"), "getTransform", context), "apply", left, pose);
        // Item model space spans 0..1, so this centres the model before the muzzle point is
        // placed.
        TechAccess.call(pose, "translate", -.5F, -.5F, -.5F);
        Vector4f point = new Vector4f(.5F, .55F, gravity ? -.145F : -.13F, 1F); // gun muzzle in item model space
        ((Matrix4f)TechAccess.call(TechAccess.call(pose, "last"), "pose")).transform(point);
        // After this projection the point is in clip space; the inverse view matrices bring it
        // back, and dividing by w undoes the perspective before the camera position is added.
        double fov = ((Number)TechAccess.call(renderer, "getFov", camera, partial, false)).doubleValue();
        ((Matrix4f)TechAccess.call(renderer, "getProjectionMatrix", fov)).transform(point);
        new Matrix4f((Matrix4f)TechAccess.call(event, "getProjectionMatrix")).mul((Matrix4f)TechAccess.call(event, "getModelViewMatrix"))
            .invert().transform(point); point.div(point.w); return BeamVisuals.vector(TechAccess.call(camera, "getPosition")).add(new BeamMath.V(point.x, point.y, point.z));
    }

    /**
     * Acts only at the AFTER_PARTICLES stage; with no client level it clears all samples and
     * returns.
     */
    public static void render(Object event) {
        Object source = null, type = null;
        try {
            if(TechAccess.call(event, "getStage") != TechAccess.constant("net.neoforged.neoforge.client.event.RenderLevelStageEvent$Stage", "AFTER_PARTICLES")) return;
            Object mc = TechAccess.call(TechAccess.type("net.minecraft.client.Minecraft"), "getInstance");
            Object level = TechAccess.field(mc, "level"); if(level == null) { SAMPLES.clear(); lastLevel = null; return; }
            if(lastLevel != level) { SAMPLES.clear(); lastLevel = level; }
            Object camera = TechAccess.call(event, "getCamera"); BeamMath.V cam = BeamVisuals.vector(TechAccess.call(camera, "getPosition"));
            // now is level time plus partial tick, in ticks; sample blending, expiry and every
            // animation phase use it.
            float pt = number(TechAccess.call(TechAccess.call(event, "getPartialTick"), "getGameTimeDeltaPartialTick", false));
            double now = TechAccess.time(level) + pt; Set<UUID> alive = new HashSet<>(); Object self = TechAccess.field(mc, "player");
            Matrix4f pose = (Matrix4f)TechAccess.call(TechAccess.call(TechAccess.call(event, "getPoseStack"), "last"), "pose");
            for(Object entity : (Iterable<?>)TechAccess.call(level, "entitiesForRendering")) {
                if(!TechAccess.type("net.minecraft.world.entity.Display$BlockDisplay").isInstance(entity)) continue;
                Object label = TechAccess.call(entity, "getCustomName"); if(label == null) continue;
                String encoded = (String)TechAccess.call(label, "getString"); if(!encoded.startsWith("OFSB1|")) continue;
                // The id is marked alive before decoding, so a sample survives a name that fails
                // to decode.
                UUID id = (UUID)TechAccess.call(entity, "getUUID"); alive.add(id); Sample sample = SAMPLES.get(id);
                if(sample == null) {
                    BeamData data = BeamData.decode(encoded); if(data == null) continue; sample = new Sample(encoded, data, now); SAMPLES.put(id, sample);
                } else if(!encoded.equals(sample.encoded)) {
                    BeamData data = BeamData.decode(encoded); if(data == null) continue;
                    sample.previousFrom = sample.from(now); sample.previousTo = sample.to(now); sample.data = data; sample.encoded = encoded; sample.received = now;
                }
                // remaining is the number of ticks left. Expired beams are skipped, but their samples
                // stay while the entity exists.
                BeamData data = sample.data; double remaining = data.expires() - now; if(remaining <= 0) continue;
                BeamMath.V from = sample.from(now), to = sample.to(now); Object owner = null;
                // An owner string that is not a UUID makes fromString throw; the outer catch
                // reports it, and the remaining beams in that frame are skipped.
                if(!data.owner().isEmpty()) owner = TechAccess.call(level, "getPlayerByUUID", UUID.fromString(data.owner()));
                if(owner != null) {
                    // Hand index 1 means the off hand; any other value means the main hand.
                    Object visualHand = TechAccess.constant("net.minecraft.world.InteractionHand", data.hand() == 1 ? "OFF_HAND" : "MAIN_HAND");
                    // Skip beams whose weapon is no longer held, so a delayed beam is not redrawn after unequipping.
                    if(!TechAccess.call(TechAccess.call(owner, "getItemInHand", visualHand), "getItem").getClass().getName()
                            .endsWith(data.kind().equals("G") ? "GravityGunItem" : "LaserGunItem")) continue;
                    // The first-person muzzle is used only for the local player in a first-person
                    // camera.
                    boolean firstPerson = owner == self && TechAccess.yes(TechAccess.call(TechAccess.call(TechAccess.field(mc, "options"), "getCameraType"), "isFirstPerson"));
                    if(firstPerson) from = firstPersonMuzzle(mc, owner, visualHand, camera, event, pt, data.kind().equals("G"));
                    else {
                        // Prefer the captured muzzle; otherwise shift the muzzle by the interpolated eye movement.
                        BeamMath.V captured = ClientMuzzleCapture.get(owner, data.hand(), cam, now);
                        if(captured != null) from = captured;
                        else {
                            BeamMath.V previousEye = BeamVisuals.vector(TechAccess.call(owner, "getEyePosition"));
                            BeamMath.V currentEye = BeamVisuals.vector(TechAccess.call(owner, "getEyePosition", pt));
                            from = ContinuousLaser.muzzle(owner, visualHand).add(currentEye.sub(previousEye));
                        }
                    }
                    // The local player's laser end is recomputed each frame from their own view.
                    // Range is 96 plus 8 per module range level, capped at 160: level 5 gives 136,
                    // level 9 gives 168, which becomes 160.
                    if(data.kind().equals("L") && owner == self) {
                        if(!TechAccess.yes(TechAccess.call(owner, "isUsingItem"))) continue; // hide the own laser once use is released
                        int range = 96 + 8 * TechAccess.integer(TechAccess.call(TechAccess.type("com.lanlanex.mod.item.ModuleSupport"), "range", TechAccess.call(owner, "getItemInHand", visualHand)));
                        to = ContinuousLaser.visualEnd(owner, pt, Math.min(160, range));
                    }
                    // A gravity beam with a target id ends on that entity at 55% of its box
                    // height, interpolated by the partial tick.
                    if(data.kind().equals("G") && data.target() >= 0) {
                        Object target = TechAccess.call(level, "getEntity", data.target());
                        if(target != null) to = BeamVisuals.vector(TechAccess.call(target, "getPosition", pt)).add(new BeamMath.V(0, number(TechAccess.call(target, "getBbHeight")) * .55, 0));
                    }
                    // If the reconstructed first-person muzzle is blocked, the beam is not drawn.
                    if(firstPerson && ContinuousLaser.muzzleObstructed(owner, from, pt)) continue;
                }
                // Fetched on the first beam that is drawn; both being non-null is also what makes
                // the finally block flush the batch with endBatch.
                if(type == null) { type = renderType(); source = TechAccess.call(TechAccess.call(mc, "renderBuffers"), "bufferSource"); }
                Object consumer = TechAccess.call(source, "getBuffer", type); float[] rgb = BeamData.rgb(data.color());
                // Camera-relative points keep the vertex floats small near the viewer.
                BeamMath.V a = from.sub(cam), b = to.sub(cam), axis = b.sub(a), unit = axis.unit();
                // "O" and "S" beams fade over their last min(5, life) ticks. Example: life 20 with
                // 2.5 ticks left gives 0.5; life 3 with 1.5 left also gives 0.5.
                float alpha = data.kind().equals("O") || data.kind().equals("S") ? (float)Math.min(1, remaining / Math.min(5, data.life())) : 1F;
                // "O" beams use a fixed 0.65 width; others use their own width, never less than
                // 0.012.
                beam(consumer, pose, a, b, data.kind().equals("O") ? .65D : Math.max(.012D, data.width()), rgb, alpha);
                // Gravity beams add two helical strands 180° apart, turning 1.5 times along the
                // beam and spinning 0.08 rad per tick. Their radius 0.13·sin(πt) is zero at both
                // ends and largest at the middle. A ring and a flare mark the end.
                if(data.kind().equals("G")) {
                    BeamMath.V u = perpendicular(unit), v = unit.cross(u).unit(); // orthonormal frame around the beam axis
                    for(int strand = 0; strand < 2; strand++) {
                        BeamMath.V prev = a; int n = 32;
                        for(int i = 1; i <= n; i++) {
                            double t = i / (double)n, phase = now * .08D + Math.PI * 3D * t + strand * Math.PI;
                            double radius = .13D * Math.sin(Math.PI * t);
                            BeamMath.V next = a.add(axis.scale(t)).add(u.scale(Math.cos(phase) * radius)).add(v.scale(Math.sin(phase) * radius));
                            ribbon(consumer, pose, prev, next, .024D, rgb, .7F); prev = next;
                        }
                    }
                    ring(consumer, pose, b, unit, .27D, rgb, .75F, .022D); flare(consumer, pose, b, .14D, rgb, .7F);
                } else if(data.kind().equals("O")) {
                    // elapsed is the ticks since spawn, and the ring grows by 0.085 per tick from
                    // 0.8.
                    double elapsed = data.life() - remaining;
                    ring(consumer, pose, a, new BeamMath.V(0, 1, 0), .8D + elapsed * .085D, rgb, alpha * .75F, .11D);
                    // A second ring of fixed radius 1.1, raised by 0.025.
                    ring(consumer, pose, a.add(new BeamMath.V(0, .025D, 0)), new BeamMath.V(0, 1, 0), 1.1D, rgb, alpha, .055D);
                    flare(consumer, pose, a, 2.2D, rgb, alpha);
                    // Three thin ribbons run parallel to the beam, 0.8 off its axis in the
                    // horizontal plane and 120° apart, orbiting at 0.02 rad per tick.
                    for(int i = 0; i < 3; i++) {
                        double th = now * .02D + i * Math.PI * 2D / 3D; BeamMath.V off = new BeamMath.V(Math.cos(th) * .8, 0, Math.sin(th) * .8);
                        ribbon(consumer, pose, a.add(off), b.add(off), .04D, rgb, alpha * .4F);
                    }
                } else if(data.kind().equals("L")) {
                    // Lasers get a small flare at the muzzle. On a hit, a coloured flare and a
                    // white core sit 0.025 before the end along the beam.
                    flare(consumer, pose, a, .13D, rgb, .8F);
                    if(data.hit()) { BeamMath.V spark = b.sub(unit.scale(.025D)); flare(consumer, pose, spark, .24D, rgb, 1F); flare(consumer, pose, spark, .075D, new float[]{1F,1F,1F}, 1F); }
                }
            }
            // Drops samples whose entities were not listed this frame. An exception earlier in the
            // frame skips this step.
            SAMPLES.keySet().retainAll(alive);
        } catch(Throwable throwable) { TechAccess.report("client energy renderer", throwable); }
        finally { if(source != null && type != null) try { TechAccess.call(source, "endBatch", type); } catch(RuntimeException renderThrowable) { TechAccess.report("flush energy renderer", renderThrowable); } }
    }
}
