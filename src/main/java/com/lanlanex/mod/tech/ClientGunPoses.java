/*
 * Before a player is rendered, this finds the first hand that holds an active gun and sets the
 * model arm on that side to the crossbow hold pose. A laser gun counts only when it is the item
 * currently being used from that hand. A gravity gun counts when the beam renderer reports it as
 * active. Every lookup goes through TechAccess reflection, and any runtime failure is reported
 * rather than breaking the render.
 */
package com.lanlanex.mod.tech;

/** Puts the arm holding an active laser or gravity gun into the crossbow hold pose. */
public final class ClientGunPoses {
    private ClientGunPoses() { }

    public static void beforeRender(Object event) {
        try {
            Object player = TechAccess.call(event, "getEntity");
            if (!TechAccess.type("net.minecraft.world.entity.player.Player").isInstance(player)
                    || !TechAccess.yes(TechAccess.call(player, "isAlive"))
                    || TechAccess.yes(TechAccess.call(player, "isSpectator"))) return;
            // Index 0 is the main hand and 1 the off hand, and the same index is passed to
            // ClientBeamRenderer.gravityActive.
            for (int hand = 0; hand < 2; hand++) {
                Object interaction = TechAccess.constant("net.minecraft.world.InteractionHand", hand == 0 ? "MAIN_HAND" : "OFF_HAND");
                Object item = TechAccess.call(TechAccess.call(player, "getItemInHand", interaction), "getItem");
                // The use-item check compares item identity, so a laser in this hand only counts
                // when the item being used is that same item.
                boolean laser = TechAccess.type("com.lanlanex.mod.item.LaserGunItem").isInstance(item)
                        && TechAccess.yes(TechAccess.call(player, "isUsingItem"))
                        && interaction.equals(TechAccess.call(player, "getUsedItemHand"))
                        && TechAccess.call(TechAccess.call(player, "getUseItem"), "getItem") == item;
                boolean gravity = TechAccess.type("com.lanlanex.mod.item.GravityGunItem").isInstance(item)
                        && ClientBeamRenderer.gravityActive(player, hand);
                if (!laser && !gravity) continue;
                Object arm = TechAccess.call(player, "getMainArm");
                // The off hand sits on the side opposite the main arm, so a left-handed player's
                // off hand maps to the right arm.
                if (hand == 1) arm = TechAccess.call(arm, "getOpposite");
                Object model = TechAccess.call(TechAccess.call(event, "getRenderer"), "getModel");
                Object pose = TechAccess.constant("net.minecraft.client.model.HumanoidModel$ArmPose", "CROSSBOW_HOLD");
                TechAccess.setField(model, arm.toString().equals("LEFT") ? "leftArmPose" : "rightArmPose", pose);
                // Only the first qualifying hand is posed, and the off hand is not checked once
                // the main hand matches.
                return;
            }
        } catch (RuntimeException exception) {
            TechAccess.report("weapon aiming pose", exception);
        }
    }
}
