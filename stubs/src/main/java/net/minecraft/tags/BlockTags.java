// Stand-in for Minecraft 1.21.1 net.minecraft.tags.BlockTags (not the real game): block tag names.
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    public static final TagKey<Block> REPLACEABLE = new TagKey<>(ResourceLocation.withDefaultNamespace("replaceable"));

    private BlockTags() {
    }
}
