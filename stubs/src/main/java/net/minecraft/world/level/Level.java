// Stand-in for Minecraft 1.21.1 net.minecraft.world.level.Level (not the real game): blocks in a map (missing = air), block entities, entities in a list, game time.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ExplosionEvent;

public abstract class Level implements BlockGetter {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    private final ResourceKey<Level> dimension;
    /** The level whose blocks, entities and time this one shows; itself unless this is a client view. */
    private final Level shown;
    protected final Map<BlockPos, BlockState> blocks;
    protected final Map<BlockPos, BlockEntity> blockEntities;
    protected final List<Entity> entities;
    private final WorldBorder worldBorder;
    private final DamageSources damageSources = new DamageSources();
    protected final List<ScheduledTick> scheduledTicks = new ArrayList<>();
    protected long gameTime;

    /** A block tick asked for a position, due at the given game time. */
    protected record ScheduledTick(BlockPos pos, Block block, long time) {
    }

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
        this.shown = this;
        this.blocks = new HashMap<>();
        this.blockEntities = new HashMap<>();
        this.entities = new ArrayList<>();
        this.worldBorder = new WorldBorder();
    }

    /** A client-side view of another level: same blocks, block entities, entities, border and time. */
    protected Level(Level shown) {
        this.dimension = shown.dimension;
        this.isClientSide = true;
        this.shown = shown;
        this.blocks = shown.blocks;
        this.blockEntities = shown.blockEntities;
        this.entities = shown.entities;
        this.worldBorder = shown.worldBorder;
    }

    public boolean isClientSide() {
        return isClientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public MinecraftServer getServer() {
        return null;
    }

    public long getGameTime() {
        return shown.gameTime;
    }

    public int getMinBuildHeight() {
        return -64;
    }

    public int getMaxBuildHeight() {
        return 320;
    }

    public WorldBorder getWorldBorder() {
        return worldBorder;
    }

    public DamageSources damageSources() {
        return damageSources;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState state = blocks.get(pos);
        return state != null ? state : Blocks.AIR.defaultBlockState();
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    /** Every block entity of the level (the stand-in's chunks read it). */
    public Collection<BlockEntity> blockEntityList() {
        return new ArrayList<>(blockEntities.values());
    }

    /**
     * Puts a state at a position. On the server the old state's onRemove and the new one's onPlace
     * run; the block entity goes with its block and an EntityBlock gets a new one. Flag 1
     * tells the six neighbours, flag 64 marks a move.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        pos = pos.immutable();
        BlockState old = getBlockState(pos);
        if (old == state || pos.getY() < getMinBuildHeight() || pos.getY() >= getMaxBuildHeight()) return false;
        boolean moving = (flags & 64) != 0;
        if (state.isAir()) blocks.remove(pos);
        else blocks.put(pos, state);
        if (!isClientSide) old.onRemove(this, pos, state, moving);
        BlockEntity blockEntity = blockEntities.get(pos);
        if (blockEntity != null && !state.is(old.getBlock())) {
            blockEntities.remove(pos);
            blockEntity.setRemoved();
            blockEntity = null;
        }
        if (blockEntity != null) {
            blockEntity.setBlockState(state);
        } else if (state.getBlock() instanceof EntityBlock entityBlock) {
            blockEntity = entityBlock.newBlockEntity(pos, state);
            if (blockEntity != null) {
                blockEntity.setLevel(this);
                blockEntities.put(pos, blockEntity);
            }
        }
        if (!isClientSide && !moving) state.onPlace(this, pos, old, moving);
        if ((flags & 1) != 0) {
            for (Direction direction : Direction.values()) {
                BlockPos neighbor = pos.relative(direction);
                getBlockState(neighbor).handleNeighborChanged(this, neighbor, state.getBlock(), pos, false);
            }
        }
        return true;
    }

    public boolean removeBlock(BlockPos pos, boolean moving) {
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3 | (moving ? 64 : 0));
    }

    /** Asks for the block's tick after the delay, once per position and block however often it is asked; a server level runs it. */
    public void scheduleTick(BlockPos pos, Block block, int delay) {
        for (ScheduledTick tick : scheduledTicks) if (tick.pos().equals(pos) && tick.block() == block) return;
        scheduledTicks.add(new ScheduledTick(pos.immutable(), block, getGameTime() + delay));
    }

    /** Clients share the server's blocks in the stand-in, so there is nothing to send. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    /** True when a block on one of the six sides gives a redstone signal. */
    public boolean hasNeighborSignal(BlockPos pos) {
        for (Direction direction : Direction.values()) {
            BlockPos neighbor = pos.relative(direction);
            if (getBlockState(neighbor).getSignal(this, neighbor, direction) > 0) return true;
        }
        return false;
    }

    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved() || entities.contains(entity)) return false;
        entities.add(entity);
        return true;
    }

    /** Takes out an entity that moves on to another level. */
    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    /** Live entities other than except whose box meets the given one. */
    public List<Entity> getEntities(Entity except, AABB box) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity != except && !entity.isRemoved() && entity.getBoundingBox().intersects(box)) found.add(entity);
        }
        return found;
    }

    public Entity getEntity(int id) {
        for (Entity entity : entities) if (entity.getId() == id && !entity.isRemoved()) return entity;
        return null;
    }

    public Player getPlayerByUUID(UUID uuid) {
        for (Entity entity : entities) if (entity instanceof Player player && player.getUUID().equals(uuid) && !player.isRemoved()) return player;
        return null;
    }

    /** Sound is not played by the stand-in. */
    public void playSound(Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    /**
     * Walks the ray cell by cell and stops in the first block that is not air: fluids only when
     * the context does not pass them.
     */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom(), to = context.getTo();
        double dx = to.x - from.x, dy = to.y - from.y, dz = to.z - from.z;
        BlockPos pos = BlockPos.containing(from.x, from.y, from.z);
        Direction face = nearest(-dx, -dy, -dz);
        int stepX = (int) Math.signum(dx), stepY = (int) Math.signum(dy), stepZ = (int) Math.signum(dz);
        double deltaX = stepX == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dx);
        double deltaY = stepY == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dy);
        double deltaZ = stepZ == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dz);
        double nextX = stepX == 0 ? Double.MAX_VALUE : deltaX * (stepX > 0 ? pos.getX() + 1 - from.x : from.x - pos.getX());
        double nextY = stepY == 0 ? Double.MAX_VALUE : deltaY * (stepY > 0 ? pos.getY() + 1 - from.y : from.y - pos.getY());
        double nextZ = stepZ == 0 ? Double.MAX_VALUE : deltaZ * (stepZ > 0 ? pos.getZ() + 1 - from.z : from.z - pos.getZ());
        double t = 0.0;
        while (t <= 1.0) {
            if (stops(context, pos)) return new BlockHitResult(from.add(dx * t, dy * t, dz * t), face, pos, t == 0.0);
            if (nextX <= nextY && nextX <= nextZ) {
                t = nextX;
                nextX += deltaX;
                pos = pos.offset(stepX, 0, 0);
                face = stepX > 0 ? Direction.WEST : Direction.EAST;
            } else if (nextY <= nextZ) {
                t = nextY;
                nextY += deltaY;
                pos = pos.offset(0, stepY, 0);
                face = stepY > 0 ? Direction.DOWN : Direction.UP;
            } else {
                t = nextZ;
                nextZ += deltaZ;
                pos = pos.offset(0, 0, stepZ);
                face = stepZ > 0 ? Direction.NORTH : Direction.SOUTH;
            }
        }
        return BlockHitResult.miss(to, nearest(dx, dy, dz), BlockPos.containing(to.x, to.y, to.z));
    }

    private boolean stops(ClipContext context, BlockPos pos) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        if (state.getBlock() instanceof LiquidBlock) return context.getFluid() != ClipContext.Fluid.NONE;
        return true;
    }

    private static Direction nearest(double x, double y, double z) {
        double ax = Math.abs(x), ay = Math.abs(y), az = Math.abs(z);
        if (ax >= ay && ax >= az) return x >= 0 ? Direction.EAST : Direction.WEST;
        if (ay >= az) return y >= 0 ? Direction.UP : Direction.DOWN;
        return z >= 0 ? Direction.SOUTH : Direction.NORTH;
    }

    /** Breaks the blocks the blast reaches, after ExplosionEvent.Detonate has had its say. */
    public Explosion explode(Entity source, double x, double y, double z, float radius, boolean fire, ExplosionInteraction interaction) {
        Explosion explosion = new Explosion(this, source, x, y, z, radius, fire,
                interaction == ExplosionInteraction.NONE ? Explosion.BlockInteraction.KEEP : Explosion.BlockInteraction.DESTROY);
        explosion.explode();
        NeoForge.EVENT_BUS.post(new ExplosionEvent.Detonate(this, explosion, explosion.getToBlow()));
        explosion.finalizeExplosion();
        return explosion;
    }

    public enum ExplosionInteraction {
        NONE,
        BLOCK,
        MOB,
        TNT
    }
}
