// Stand-in for Minecraft 1.21.1 net.minecraft.nbt.CompoundTag (not the real game): a string-keyed map of NBT values.
package net.minecraft.nbt;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public class CompoundTag implements Tag {
    /** Numbers, strings and arrays are kept as Java values, nested tags as tags. */
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void put(String key, Tag tag) {
        values.put(key, tag);
    }

    public void putInt(String key, int value) {
        values.put(key, value);
    }

    public void putLong(String key, long value) {
        values.put(key, value);
    }

    public void putFloat(String key, float value) {
        values.put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        values.put(key, (byte) (value ? 1 : 0));
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public void putLongArray(String key, long[] value) {
        values.put(key, value);
    }

    public boolean contains(String key) {
        return values.containsKey(key);
    }

    /** True when the key holds a nested tag of the given type (only list and compound types are asked for). */
    public boolean contains(String key, int type) {
        // Only nested tags can match here, so ints, strings, long arrays and other plain values
        // give false for every type; in the game every value is a typed tag and would match its
        // own type id.
        return values.get(key) instanceof Tag t && t.getId() == type;
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    public void remove(String key) {
        values.remove(key);
    }

    public int getInt(String key) {
        return values.get(key) instanceof Number number ? number.intValue() : 0;
    }

    public long getLong(String key) {
        return values.get(key) instanceof Number number ? number.longValue() : 0L;
    }

    public float getFloat(String key) {
        return values.get(key) instanceof Number number ? number.floatValue() : 0.0F;
    }

    public boolean getBoolean(String key) {
        return getInt(key) != 0;
    }

    public String getString(String key) {
        return values.get(key) instanceof String text ? text : "";
    }

    public long[] getLongArray(String key) {
        return values.get(key) instanceof long[] array ? array : new long[0];
    }

    public int[] getIntArray(String key) {
        return values.get(key) instanceof IntArrayTag tag ? tag.getAsIntArray() : new int[0];
    }

    public CompoundTag getCompound(String key) {
        return values.get(key) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    /** The list under the key when its elements have the given type (or it is empty), else a new empty list. */
    public ListTag getList(String key, int elementType) {
        if (values.get(key) instanceof ListTag list && (list.isEmpty() || list.getElementType() == elementType)) return list;
        return new ListTag();
    }

    @Override
    public byte getId() {
        return TAG_COMPOUND;
    }

    @Override
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        values.forEach((key, value) -> copy.values.put(key,
                value instanceof Tag tag ? tag.copy() : value instanceof long[] array ? array.clone() : value));
        return copy;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof CompoundTag tag) || !tag.values.keySet().equals(values.keySet())) return false;
        for (Map.Entry<String, Object> entry : values.entrySet())
            if (!Objects.deepEquals(entry.getValue(), tag.values.get(entry.getKey()))) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        for (Map.Entry<String, Object> entry : values.entrySet())
            hash += entry.getKey().hashCode() ^ Arrays.deepHashCode(new Object[] {entry.getValue()});
        return hash;
    }

    @Override
    public String toString() {
        // This stub prints plain key:value text with no quoting or type suffixes (1.5, not 1.5f),
        // so the output does not match the game's SNBT.
        StringBuilder text = new StringBuilder("{");
        values.forEach((key, value) -> text.append(text.length() > 1 ? "," : "").append(key).append(':')
                .append(value instanceof long[] array ? Arrays.toString(array) : value));
        return text.append('}').toString();
    }
}
