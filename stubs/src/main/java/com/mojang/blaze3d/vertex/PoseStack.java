// Stand-in for Minecraft 1.21.1 com.mojang.blaze3d.vertex.PoseStack (not the real game): one current pose matrix that translate/scale/mulPose change.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
    /**
     * This stub keeps a single pose, unlike Minecraft's PoseStack, which pushes and pops a stack
     * of them.
     */
    private final Pose pose = new Pose();

    public PoseStack() {
    }

    public void translate(float x, float y, float z) {
        pose.pose.translate(x, y, z);
    }

    public void scale(float x, float y, float z) {
        pose.pose.scale(x, y, z);
    }

    public void mulPose(Quaternionf rotation) {
        pose.pose.rotate(rotation);
    }

    public void mulPose(Matrix4f matrix) {
        pose.pose.mul(matrix);
    }

    public Pose last() {
        return pose;
    }

    public static final class Pose {
        private final Matrix4f pose = new Matrix4f();

        public Matrix4f pose() {
            return pose;
        }
    }
}
