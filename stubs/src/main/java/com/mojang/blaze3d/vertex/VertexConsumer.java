// Stand-in for Minecraft 1.21.1 com.mojang.blaze3d.vertex.VertexConsumer (not the real game): draws nothing, records each vertex (position after the pose matrix, colour) in a public list.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class VertexConsumer {
    public final List<Vertex> vertices = new ArrayList<>();

    public VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) {
        Vector3f position = pose.transformPosition(x, y, z, new Vector3f());
        vertices.add(new Vertex(position.x, position.y, position.z));
        return this;
    }

    public VertexConsumer setColor(float red, float green, float blue, float alpha) {
        Vertex last = vertices.get(vertices.size() - 1);
        last.red = red;
        last.green = green;
        last.blue = blue;
        last.alpha = alpha;
        return this;
    }

    public static final class Vertex {
        public final float x, y, z;
        public float red = 1F, green = 1F, blue = 1F, alpha = 1F;

        Vertex(float x, float y, float z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }
    }
}
