// Stand-in for Minecraft 1.21.1 net.minecraft.world.level.block.state.properties.Property (not the real game): a named block-state property with its allowed values.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

public abstract class Property<T extends Comparable<T>> {
    private final String name;

    protected Property(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The allowed values; the first is the one a new block starts with. */
    public abstract List<T> getPossibleValues();

    @Override
    public String toString() {
        return name;
    }
}
