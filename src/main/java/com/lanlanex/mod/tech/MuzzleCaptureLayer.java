/*
 * A render layer that draws nothing itself. On each render call it passes its pose stack, the
 * rendered entity and the partial tick to ClientMuzzleCapture.capture, so that code can read the
 * current pose while the entity is being rendered.
 */
package com.lanlanex.mod.tech;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.Entity;

public final class MuzzleCaptureLayer extends RenderLayer {
    public MuzzleCaptureLayer(RenderLayerParent parent) { super(parent); }

    @Override
    public void render(PoseStack pose, MultiBufferSource buffers, int light, Entity renderedEntity,
                       float limbPos, float limbSpeed, float partialTick, float ageInTicks,
                       float headYaw, float headPitch) {
        ClientMuzzleCapture.capture(this, pose, renderedEntity, partialTick);
    }
}
