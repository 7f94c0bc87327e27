// Stand-in for Minecraft 1.21.1 net.minecraft.nbt.ListTag (not the real game): a list of tags that all share one type.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> items = new ArrayList<>();

    /** Type id of the elements, TAG_END while the list is empty. */
    public int getElementType() {
        return items.isEmpty() ? TAG_END : items.get(0).getId();
    }

    @Override
    public void add(int index, Tag tag) {
        if (!items.isEmpty() && tag.getId() != getElementType()) {
            throw new UnsupportedOperationException("Trying to add tag of type " + tag.getId() + " to list of " + getElementType());
        }
        items.add(index, tag);
    }

    @Override
    public Tag set(int index, Tag tag) {
        // This stub does no type check here, so a tag of another type can be put in; the game
        // throws UnsupportedOperationException for a mismatched type.
        return items.set(index, tag);
    }

    @Override
    public Tag remove(int index) {
        return items.remove(index);
    }

    @Override
    public Tag get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    public CompoundTag getCompound(int index) {
        return index >= 0 && index < items.size() && items.get(index) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    public float getFloat(int index) {
        return index >= 0 && index < items.size() && items.get(index) instanceof FloatTag tag ? tag.getAsFloat() : 0.0F;
    }

    public double getDouble(int index) {
        return index >= 0 && index < items.size() && items.get(index) instanceof DoubleTag tag ? tag.getAsDouble() : 0.0D;
    }

    @Override
    public byte getId() {
        return TAG_LIST;
    }

    @Override
    public ListTag copy() {
        ListTag copy = new ListTag();
        for (Tag tag : items) copy.items.add(tag.copy());
        return copy;
    }
}
