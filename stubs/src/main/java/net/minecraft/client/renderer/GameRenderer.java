// Stand-in for Minecraft 1.21.1 net.minecraft.client.renderer.GameRenderer (not the real game): camera, field of view and projection; view bobbing and hurt tilt are not rebuilt.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;

import org.joml.Matrix4f;

public class GameRenderer {
    private final Minecraft minecraft;
    public final ItemInHandRenderer itemInHandRenderer = new ItemInHandRenderer();

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    // The stand-in has no hurt tilt: the pose is left as it is.
    public void bobHurt(PoseStack poseStack, float partialTick) {
    }

    // The stand-in has no walking bob: the pose is left as it is.
    public void bobView(PoseStack poseStack, float partialTick) {
    }

    public double getFov(Camera camera, float partialTick, boolean useFovSetting) {
        return minecraft.options.fov().get().doubleValue();
    }

    public Matrix4f getProjectionMatrix(double fov) {
        return new Matrix4f().perspective((float) Math.toRadians(fov), (float) Minecraft.GUI_WIDTH / Minecraft.GUI_HEIGHT, 0.05F, 256F);
    }
}
