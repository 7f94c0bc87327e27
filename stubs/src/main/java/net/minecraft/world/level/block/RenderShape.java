// Stand-in for Minecraft 1.21.1 net.minecraft.world.level.block.RenderShape (not the real game): how a block is drawn.
package net.minecraft.world.level.block;

public enum RenderShape {
    INVISIBLE,
    MODEL
}
