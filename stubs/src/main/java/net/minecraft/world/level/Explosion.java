// Stand-in for Minecraft 1.21.1 net.minecraft.world.level.Explosion (not the real game): finds the blocks a blast of some radius breaks and removes them.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class Explosion {
    private final Level level;
    private final Entity source;
    private final Vec3 center;
    private final float radius;
    private final boolean fire;
    private final BlockInteraction blockInteraction;
    private final List<BlockPos> toBlow = new ArrayList<>();

    public Explosion(Level level, Entity source, double x, double y, double z, float radius, boolean fire, BlockInteraction blockInteraction) {
        this.level = level;
        this.source = source;
        this.center = new Vec3(x, y, z);
        this.radius = radius;
        this.fire = fire;
        this.blockInteraction = blockInteraction;
    }

    public Vec3 center() {
        return center;
    }

    public float radius() {
        return radius;
    }

    public List<BlockPos> getToBlow() {
        return toBlow;
    }

    /**
     * Collects the blocks to break: the blast has 1.3 x radius of force at the centre, falling
     * linearly to 0 at the radius, and breaks a block whose (resistance + 0.3) x 0.3 is below
     * the force left where it stands.
     */
    public void explode() {
        if (blockInteraction == BlockInteraction.KEEP) return;
        int reach = (int) Math.ceil(radius);
        BlockPos origin = BlockPos.containing(center.x, center.y, center.z);
        for (int dx = -reach; dx <= reach; dx++) for (int dy = -reach; dy <= reach; dy++) for (int dz = -reach; dz <= reach; dz++) {
            BlockPos pos = origin.offset(dx, dy, dz);
            BlockState state = level.getBlockState(pos);
            if (state.isAir()) continue;
            double distance = new Vec3(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5).subtract(center).length();
            double force = radius * 1.3 * (1.0 - distance / radius);
            if (force > (state.getBlock().getExplosionResistance() + 0.3) * 0.3) toBlow.add(pos);
        }
    }

    /** Removes the blocks still in getToBlow(); fire is not simulated. */
    public void finalizeExplosion() {
        for (BlockPos pos : toBlow) level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    public enum BlockInteraction {
        KEEP,
        DESTROY
    }
}
