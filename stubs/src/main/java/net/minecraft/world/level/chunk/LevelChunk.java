// Stand-in for Minecraft 1.21.1 net.minecraft.world.level.chunk.LevelChunk (not the real game): a view of one 16x16 column of a level.
package net.minecraft.world.level.chunk;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public class LevelChunk {
    private final Level level;
    private final int chunkX;
    private final int chunkZ;

    public LevelChunk(Level level, int chunkX, int chunkZ) {
        this.level = level;
        this.chunkX = chunkX;
        this.chunkZ = chunkZ;
    }

    /**
     * The stub scans every block entity in the level and builds a new map on each call, unlike the
     * game, which returns the chunk's own stored map.
     */
    public Map<BlockPos, BlockEntity> getBlockEntities() {
        Map<BlockPos, BlockEntity> inChunk = new LinkedHashMap<>();
        for (BlockEntity blockEntity : level.blockEntityList()) {
            BlockPos pos = blockEntity.getBlockPos();
            if (pos.getX() >> 4 == chunkX && pos.getZ() >> 4 == chunkZ) inChunk.put(pos, blockEntity);
        }
        return inChunk;
    }
}
