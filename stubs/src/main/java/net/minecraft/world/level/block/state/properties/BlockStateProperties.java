// Stand-in for Minecraft 1.21.1 net.minecraft.world.level.block.state.properties.BlockStateProperties (not the real game): shared block-state properties.
package net.minecraft.world.level.block.state.properties;

public final class BlockStateProperties {
    public static final BooleanProperty LIT = BooleanProperty.create("lit");
    public static final BooleanProperty POWERED = BooleanProperty.create("powered");

    private BlockStateProperties() {
    }
}
