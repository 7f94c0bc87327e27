// Stand-in for Minecraft 1.21.1 net.minecraft.world.entity.Display (not the real game): display entities (block, item, text) with their render settings.
package net.minecraft.world.entity;

import com.mojang.math.Transformation;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Brightness;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public abstract class Display extends Entity {
    private Transformation transformation = new Transformation(null, null, null, null);
    private int interpolationDuration;
    private int posRotInterpolationDuration;
    private float viewRange = 1.0F;
    private float shadowRadius;
    private float shadowStrength = 1.0F;
    private float width;
    private float height;
    private Brightness brightnessOverride;

    protected Display(EntityType<?> type, Level level) {
        super(type, level);
    }

    public void setTransformation(Transformation transformation) {
        this.transformation = transformation;
    }

    public void setInterpolationDuration(int ticks) {
        interpolationDuration = ticks;
    }

    public void setPosRotInterpolationDuration(int ticks) {
        posRotInterpolationDuration = ticks;
    }

    public void setViewRange(float range) {
        viewRange = range;
    }

    public void setShadowRadius(float radius) {
        shadowRadius = radius;
    }

    public void setShadowStrength(float strength) {
        shadowStrength = strength;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setBrightnessOverride(Brightness brightness) {
        brightnessOverride = brightness;
    }

    /** Reads the display keys present in the tag; absent keys keep their value. */
    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // Unlike the game, the brightness, billboard and glow_color_override keys are not read, so
        // brightnessOverride only changes through its setter.
        if (tag.contains("transformation", Tag.TAG_COMPOUND)) {
            CompoundTag t = tag.getCompound("transformation");
            transformation = new Transformation(vector(t.getList("translation", Tag.TAG_FLOAT)), rotation(t.getList("left_rotation", Tag.TAG_FLOAT)),
                    vector(t.getList("scale", Tag.TAG_FLOAT)), rotation(t.getList("right_rotation", Tag.TAG_FLOAT)));
        }
        if (tag.contains("interpolation_duration")) interpolationDuration = tag.getInt("interpolation_duration");
        if (tag.contains("teleport_duration")) posRotInterpolationDuration = tag.getInt("teleport_duration");
        if (tag.contains("view_range")) viewRange = tag.getFloat("view_range");
        if (tag.contains("shadow_radius")) shadowRadius = tag.getFloat("shadow_radius");
        if (tag.contains("shadow_strength")) shadowStrength = tag.getFloat("shadow_strength");
        if (tag.contains("width")) width = tag.getFloat("width");
        if (tag.contains("height")) height = tag.getFloat("height");
    }

    private static Vector3f vector(ListTag list) {
        return list.size() == 3 ? new Vector3f(list.getFloat(0), list.getFloat(1), list.getFloat(2)) : null;
    }

    private static Quaternionf rotation(ListTag list) {
        return list.size() == 4 ? new Quaternionf(list.getFloat(0), list.getFloat(1), list.getFloat(2), list.getFloat(3)) : null;
    }

    /**
     * No save data of its own is read here, so a block_state key is ignored on load and the block
     * stays air, unlike the game.
     */
    public static class BlockDisplay extends Display {
        private BlockState blockState = Blocks.AIR.defaultBlockState();

        public BlockDisplay(EntityType<?> type, Level level) {
            super(type, level);
        }

        public BlockState getBlockState() {
            return blockState;
        }

        public void setBlockState(BlockState state) {
            blockState = state;
        }
    }

    /**
     * Unlike the game, which reads the item and item_display keys on load, this stub reads
     * neither, so the stack stays empty until it is set.
     */
    public static class ItemDisplay extends Display {
        private ItemStack itemStack = ItemStack.EMPTY;

        public ItemDisplay(EntityType<?> type, Level level) {
            super(type, level);
        }

        public ItemStack getItemStack() {
            return itemStack;
        }

        public void setItemStack(ItemStack stack) {
            itemStack = stack;
        }
    }

    public static class TextDisplay extends Display {
        private Component text = Component.empty();

        public TextDisplay(EntityType<?> type, Level level) {
            super(type, level);
        }

        /** The text as loaded: the JSON text of the "text" key, kept literally (it is not parsed). */
        public Component getText() {
            return text;
        }

        @Override
        protected void readAdditionalSaveData(CompoundTag tag) {
            super.readAdditionalSaveData(tag);
            if (tag.contains("text")) text = Component.literal(tag.getString("text"));
        }
    }
}
