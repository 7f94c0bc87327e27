// Stand-in for Minecraft 1.21.1 com.mojang.blaze3d.vertex.DefaultVertexFormat (not the real game): the vertex layouts the render types name.
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
    public static final VertexFormat BLOCK = new VertexFormat("block");
    public static final VertexFormat POSITION_COLOR = new VertexFormat("position_color");
}
