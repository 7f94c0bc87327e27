// Stand-in for Minecraft 1.21.1 net.minecraft.world.level.block.state.properties.BooleanProperty (not the real game): a false/true property.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

public final class BooleanProperty extends Property<Boolean> {
    private BooleanProperty(String name) {
        super(name);
    }

    public static BooleanProperty create(String name) {
        return new BooleanProperty(name);
    }

    @Override
    public List<Boolean> getPossibleValues() {
        return List.of(false, true);
    }
}
