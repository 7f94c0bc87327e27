// Stand-in for Minecraft 1.21.1 net.minecraft.nbt.NbtUtils (not the real game): block positions and block states as NBT.
package net.minecraft.nbt;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockState;

public final class NbtUtils {
    private NbtUtils() {
    }

    public static Tag writeBlockPos(BlockPos pos) {
        return new IntArrayTag(new int[]{pos.getX(), pos.getY(), pos.getZ()});
    }

    public static Optional<BlockPos> readBlockPos(CompoundTag tag, String key) {
        int[] xyz = tag.getIntArray(key);
        return xyz.length == 3 ? Optional.of(new BlockPos(xyz[0], xyz[1], xyz[2])) : Optional.empty();
    }

    public static CompoundTag writeBlockState(BlockState state) {
        CompoundTag tag = new CompoundTag();
        // An unregistered block gets the name "null" in this stub, where the game's defaulted
        // block registry would give minecraft:air.
        tag.putString("Name", String.valueOf(BuiltInRegistries.BLOCK.getKey(state.getBlock())));
        CompoundTag properties = new CompoundTag();
        state.getValues().forEach((property, value) -> properties.putString(property.getName(), String.valueOf(value)));
        if (!state.getValues().isEmpty()) tag.put("Properties", properties);
        return tag;
    }
}
