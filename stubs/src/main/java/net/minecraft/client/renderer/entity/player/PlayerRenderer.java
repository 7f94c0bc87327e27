// Stand-in for Minecraft 1.21.1 net.minecraft.client.renderer.entity.player.PlayerRenderer (not the real game): resets the arm poses, posts RenderPlayerEvent.Pre, then renders as a living entity.
package net.minecraft.client.renderer.entity.player;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Arm poses are reset to EMPTY here, where the game derives them from held items; no Post event
 * follows.
 */
public class PlayerRenderer extends LivingEntityRenderer<Player, HumanoidModel<Player>> {
    public PlayerRenderer() {
        super(new HumanoidModel<>());
    }

    @Override
    public void render(Player player, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        model.leftArmPose = HumanoidModel.ArmPose.EMPTY;
        model.rightArmPose = HumanoidModel.ArmPose.EMPTY;
        if (NeoForge.EVENT_BUS.post(new RenderPlayerEvent.Pre(player)).isCanceled()) return;
        super.render(player, entityYaw, partialTick, poseStack, buffers, packedLight);
    }
}
