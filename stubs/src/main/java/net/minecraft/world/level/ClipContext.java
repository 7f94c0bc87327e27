// Stand-in for Minecraft 1.21.1 net.minecraft.world.level.ClipContext (not the real game): a ray from one point to another, what it stops at, and for whom.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
    private final Block block;
    private final Fluid fluid;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from;
        this.to = to;
        this.block = block;
        this.fluid = fluid;
    }

    public Vec3 getFrom() {
        return from;
    }

    public Vec3 getTo() {
        return to;
    }

    public Block getBlock() {
        return block;
    }

    public Fluid getFluid() {
        return fluid;
    }

    /** Every kind stops at any block. */
    public enum Block {
        COLLIDER,
        OUTLINE,
        VISUAL
    }

    /** NONE passes through fluids; the others stop at them. */
    public enum Fluid {
        NONE,
        SOURCE_ONLY,
        ANY
    }
}
