// Stand-in for Minecraft 1.21.1 net.minecraft.world.phys.shapes.VoxelShape (not the real game): a block-local box, or nothing.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.phys.AABB;

public final class VoxelShape {
    private final AABB box;

    VoxelShape(AABB box) {
        this.box = box;
    }

    public boolean isEmpty() {
        return box == null;
    }
}
