// Stand-in for Minecraft 1.21.1 net.minecraft.world.level.material.Fluid (not the real game): a fluid type.
package net.minecraft.world.level.material;

public abstract class Fluid {
}
