// Stand-in for Minecraft 1.21.1 net.minecraft.world.level.material.FlowingFluid (not the real game): a fluid that spreads (spreading is not simulated).
package net.minecraft.world.level.material;

public abstract class FlowingFluid extends Fluid {
}
