/*
 * While players are rendered, a layer calls capture, which replays the model's hand and item
 * transforms for each held laser or gravity gun. It records where the gun tip lands in the render
 * pose space, keyed by player UUID and hand index. get later adds that offset to the player's eye
 * position, but only for an entry from the same level and time. A level change clears every stored
 * entry, and entries older than one tick are dropped.
 */
package com.lanlanex.mod.tech;

import java.util.HashMap;
import java.util.Map;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector4f;

/** Records the third-person muzzle position of held guns from the player model's hand transforms. */
public final class ClientMuzzleCapture {
    private ClientMuzzleCapture() { }
    /**
     * Level and time let get reject offsets captured in another level or at another frame time.
     */
    private record Tip(Object level, BeamMath.V relative, double time) { }
    /**
     * The key is the UUID plus ":0" for the main hand or ":1" for the off hand.
     */
    private static final Map<String, Tip> TIPS = new HashMap<>();
    /**
     * Holds the level seen on the previous capture; a different level clears all stored tips.
     */
    private static Object lastLevel;

    public static void register(Object event) {
        for (Object skin : (Iterable<?>) TechAccess.call(event, "getSkins")) {
            Object renderer = TechAccess.call(event, "getSkin", skin);
            if (renderer != null)
                TechAccess.call(renderer, "addLayer", TechAccess.make(
                        "com.lanlanex.mod.tech.MuzzleCaptureLayer", renderer));
        }
    }

    public static void capture(Object renderer, Object poseStack, Object player, float partialTick) {
        try {
            Object level = TechAccess.call(player, "level");
            if (lastLevel != level) { TIPS.clear(); lastLevel = level; }
            Object minecraft = TechAccess.call(TechAccess.type("net.minecraft.client.Minecraft"), "getInstance");
            Object model = TechAccess.call(renderer, "getParentModel");
            double time = TechAccess.time(level) + partialTick;
            // The time includes the partial tick, so entries more than one tick older than this
            // frame are removed; for example, at 500.3 an entry from 499.2 goes.
            TIPS.entrySet().removeIf(entry -> entry.getValue().time() < time - 1.0);

            for (String handName : new String[]{"MAIN_HAND", "OFF_HAND"}) {
                Object hand = TechAccess.constant("net.minecraft.world.InteractionHand", handName);
                Object stack = TechAccess.call(player, "getItemInHand", hand);
                Object item = TechAccess.call(stack, "getItem");
                // The gun kind is matched on the end of the runtime class name, and any other held
                // item is skipped.
                boolean gravity = item.getClass().getName().endsWith("GravityGunItem");
                if (!gravity && !item.getClass().getName().endsWith("LaserGunItem")) continue;
                Object transformed = TechAccess.make("com.mojang.blaze3d.vertex.PoseStack");
                // Copies the current layer matrix into a fresh PoseStack, so the hand transforms
                // below do not alter the stack the renderer keeps using.
                TechAccess.call(transformed, "mulPose",
                        new Matrix4f((Matrix4f) TechAccess.call(TechAccess.call(poseStack, "last"), "pose")));
                // Baby models are shifted 0.75 up and drawn at half scale before the arm
                // transform.
                if (TechAccess.yes(TechAccess.field(model, "young"))) {
                    TechAccess.call(transformed, "translate", 0F, 0.75F, 0F);
                    TechAccess.call(transformed, "scale", 0.5F, 0.5F, 0.5F);
                }
                Object arm = TechAccess.call(player, "getMainArm");
                if (handName.equals("OFF_HAND")) arm = TechAccess.call(arm, "getOpposite");
                boolean left = arm.toString().equals("LEFT");
                TechAccess.call(model, "translateToHand", arm, transformed);
                // A -90° rotation about X, then 180° about Y, then a shift of 1/16 sideways
                // (mirrored for the left arm), 0.125 up and 0.625 forward places the item in the
                // hand before the item model's own third-person transform is applied.
                TechAccess.call(transformed, "mulPose", new Quaternionf().rotationX(-1.5707964F));
                TechAccess.call(transformed, "mulPose", new Quaternionf().rotationY((float) Math.PI));
                float sideways = left ? -1F : 1F;
                TechAccess.call(transformed, "translate", sideways / 16, 0.125F, -0.625F);
                Object itemRenderer = TechAccess.call(minecraft, "getItemRenderer");
                Object itemModel = TechAccess.call(itemRenderer, "getModel", stack, level, player, 0);
                Object context = TechAccess.constant("net.minecraft.world.item.ItemDisplayContext",
                        left ? "THIRD_PERSON_LEFT_HAND" : "THIRD_PERSON_RIGHT_HAND");
                TechAccess.call(TechAccess.call(TechAccess.call(itemModel, "getTransforms"), "getTransform", context),
                        "apply", left, transformed);
                // The -0.5 shift recentres the unit item model. The tip point then sits at x 0.5
                // and y 0.55, with a depth of -0.145 for the gravity gun and -0.13 for the laser.
                TechAccess.call(transformed, "translate", -0.5F, -0.5F, -0.5F);
                Vector4f tip = new Vector4f(0.5F, 0.55F, gravity ? -0.145F : -0.13F, 1F);
                ((Matrix4f) TechAccess.call(TechAccess.call(transformed, "last"), "pose")).transform(tip);
                TIPS.put(TechAccess.call(player, "getUUID") + ":" + (handName.equals("OFF_HAND") ? 1 : 0),
                        new Tip(level, new BeamMath.V(tip.x, tip.y, tip.z), time));
            }
        } catch (RuntimeException exception) { TechAccess.report("capture third-person muzzle", exception); }
    }

    /**
     * Returns null when no tip exists for the hand, when it came from another level, or when its
     * time differs by 0.1 or more. For example, a tip captured at 200.40 is used when asked at
     * 200.45 but not at 200.50.
     */
    public static BeamMath.V get(Object player, int hand, BeamMath.V actualEye, double time) {
        Tip tip = TIPS.get(TechAccess.call(player, "getUUID") + ":" + hand);
        return tip == null || tip.level() != TechAccess.call(player, "level")
                || Math.abs(tip.time() - time) >= 0.1
                ? null : actualEye.add(tip.relative());
    }
}
