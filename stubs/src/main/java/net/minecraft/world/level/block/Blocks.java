// Stand-in for Minecraft 1.21.1 net.minecraft.world.level.block.Blocks (not the real game): the vanilla blocks the mod uses (BuiltInRegistries files them under minecraft:<field name>).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.MapColor;

public class Blocks {
    public static final Block AIR = new Block(Properties.of().noCollission().noLootTable().air().replaceable());
    /**
     * Wraps a new anonymous fluid, not the game's shared water fluid.
     */
    public static final Block WATER = new LiquidBlock(new FlowingFluid() {
    }, Properties.of().mapColor(MapColor.WATER).noCollission().strength(100.0F).noLootTable().replaceable());
    public static final Block RED_CONCRETE = concrete();
    public static final Block CYAN_CONCRETE = concrete();
    public static final Block GREEN_CONCRETE = concrete();
    public static final Block PURPLE_CONCRETE = concrete();
    public static final Block YELLOW_CONCRETE = concrete();
    public static final Block WHITE_CONCRETE = concrete();
    public static final Block RED_STAINED_GLASS = glass();
    public static final Block CYAN_STAINED_GLASS = glass();
    public static final Block GREEN_STAINED_GLASS = glass();
    public static final Block PURPLE_STAINED_GLASS = glass();
    public static final Block YELLOW_STAINED_GLASS = glass();
    public static final Block WHITE_STAINED_GLASS = glass();
    public static final Block CRYING_OBSIDIAN = new Block(Properties.of().requiresCorrectToolForDrops().strength(50.0F, 1200.0F));
    /**
     * A plain Block, unlike the game, where this is its own portal block class.
     */
    public static final Block NETHER_PORTAL = new Block(Properties.of().noCollission().strength(-1.0F).noLootTable());

    private static Block concrete() {
        return new Block(Properties.of().requiresCorrectToolForDrops().strength(1.8F));
    }

    private static Block glass() {
        return new Block(Properties.of().strength(0.3F).noOcclusion());
    }
}
