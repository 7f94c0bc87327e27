// Stand-in for Minecraft 1.21.1 net.minecraft.nbt.FloatTag (not the real game): one float value.
package net.minecraft.nbt;

/**
 * Holds one float NBT value; equals uses Float.compare, so -0.0f and 0.0f differ, unlike the
 * game's ==.
 */
public final class FloatTag implements Tag {
    private final float value;

    private FloatTag(float value) {
        this.value = value;
    }

    public static FloatTag valueOf(float value) {
        return new FloatTag(value);
    }

    public float getAsFloat() {
        return value;
    }

    @Override
    public byte getId() {
        return TAG_FLOAT;
    }

    @Override
    public FloatTag copy() {
        return this;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof FloatTag tag && Float.compare(tag.value, value) == 0;
    }

    @Override
    public int hashCode() {
        return Float.hashCode(value);
    }

    @Override
    public String toString() {
        return value + "f";
    }
}
