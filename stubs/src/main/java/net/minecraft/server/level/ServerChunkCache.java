// Stand-in for Minecraft 1.21.1 net.minecraft.server.level.ServerChunkCache (not the real game): hands out chunk views of a server level (every chunk counts as loaded).
package net.minecraft.server.level;

import net.minecraft.world.level.chunk.LevelChunk;

public class ServerChunkCache {
    private final ServerLevel level;

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    public LevelChunk getChunkNow(int chunkX, int chunkZ) {
        return new LevelChunk(level, chunkX, chunkZ);
    }
}
