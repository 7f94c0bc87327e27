// Stand-in for Minecraft 1.21.1 net.minecraft.client.model.HumanoidModel (not the real game): arm poses of a humanoid model; the stand-in has no arm geometry, so translateToHand leaves the pose as it is.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;

public class HumanoidModel<T extends LivingEntity> extends EntityModel<T> {
    public ArmPose leftArmPose = ArmPose.EMPTY;
    public ArmPose rightArmPose = ArmPose.EMPTY;

    public void translateToHand(HumanoidArm side, PoseStack poseStack) {
    }

    public enum ArmPose {
        EMPTY,
        ITEM,
        CROSSBOW_HOLD
    }
}
