// Stand-in for Minecraft 1.21.1 net.minecraft.world.level.material.FluidState (not the real game): the fluid in a block, or none.
package net.minecraft.world.level.material;

public final class FluidState {
    public static final FluidState EMPTY = new FluidState(null);

    private final Fluid type;

    public FluidState(Fluid type) {
        this.type = type;
    }

    public boolean isEmpty() {
        return this == EMPTY;
    }
}
