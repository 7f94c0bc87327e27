// Stand-in for Minecraft 1.21.1 net.minecraft.server.level.ServerLevel (not the real game): a level of a server; its tick runs scheduled block ticks, block-entity tickers and entities.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    /**
     * Unlike the game, which returns its own live list of players, this builds a fresh list from
     * the level's entities on each call, so changing it does not change the level.
     */
    public List<ServerPlayer> players() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : entities) if (entity instanceof ServerPlayer player && !player.isRemoved()) players.add(player);
        return players;
    }

    /** Particles are not drawn; returns how many players within 32 blocks would have been sent them. */
    public int sendParticles(ParticleOptions particle, double x, double y, double z, int count, double xSpread, double ySpread, double zSpread, double speed) {
        int sent = 0;
        for (ServerPlayer player : players()) {
            double dx = player.getX() - x, dy = player.getY() - y, dz = player.getZ() - z;
            if (dx * dx + dy * dy + dz * dz < 32.0 * 32.0) sent++;
        }
        return sent;
    }

    /** Advances the game time, then runs due block ticks, block-entity tickers and entity ticks. */
    public void tick(BooleanSupplier hasTimeLeft) {
        // The hasTimeLeft argument is ignored in this stub, and nothing else is ticked (no
        // weather, day time or chunks), unlike the game's level tick.
        gameTime++;
        List<ScheduledTick> due = new ArrayList<>();
        for (Iterator<ScheduledTick> it = scheduledTicks.iterator(); it.hasNext(); ) {
            ScheduledTick tick = it.next();
            if (tick.time() <= gameTime) {
                due.add(tick);
                it.remove();
            }
        }
        for (ScheduledTick tick : due) {
            BlockState state = getBlockState(tick.pos());
            if (state.is(tick.block())) state.tick(this, tick.pos(), random);
        }
        for (BlockEntity blockEntity : blockEntityList()) {
            if (!blockEntity.isRemoved()) tickBlockEntity(blockEntity);
        }
        for (Entity entity : new ArrayList<>(entities)) if (!entity.isRemoved()) entity.tick();
        entities.removeIf(Entity::isRemoved);
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tickBlockEntity(T blockEntity) {
        BlockState state = getBlockState(blockEntity.getBlockPos());
        if (!(state.getBlock() instanceof EntityBlock block)) return;
        BlockEntityTicker<T> ticker = block.getTicker(this, state, (BlockEntityType<T>) blockEntity.getType());
        if (ticker != null) ticker.tick(this, blockEntity.getBlockPos(), state, blockEntity);
    }
}
