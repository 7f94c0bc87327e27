// Stand-in for Minecraft 1.21.1 net.minecraft.client.renderer.ItemInHandRenderer (not the real game): first-person hand heights (always fully raised); the arm transforms leave the pose as it is.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.world.entity.HumanoidArm;

public class ItemInHandRenderer {
    public float mainHandHeight = 1F;
    public float oMainHandHeight = 1F;
    public float offHandHeight = 1F;
    public float oOffHandHeight = 1F;

    public void applyItemArmTransform(PoseStack poseStack, HumanoidArm arm, float equipProgress) {
    }

    public void applyItemArmAttackTransform(PoseStack poseStack, HumanoidArm arm, float swingProgress) {
    }
}
