/*
 * Declares the mod's blocks, items, fluid types and fluids as deferred entries on four registers
 * that share the "energyfield" namespace, so each object is built by its supplier only when its
 * register fires. Each of the three energy fluids is a ring of five entries: type, source, flowing
 * fluid, liquid block and bucket item. The make*Properties helpers tie each ring together by
 * handing out holders rather than resolved objects. The six coloured force fields come from one
 * helper. getForceFieldByColor maps a colour index to one of those blocks, and isAnyForceField
 * tests whether a block belongs to that family or is the cloak field.
 */
package com.lanlanex.mod.block;

import com.lanlanex.mod.item.BatteryItem;
import com.lanlanex.mod.item.ShieldAmuletSupplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.neoforge.fluids.BaseFlowingFluid;
import net.neoforged.neoforge.fluids.FluidType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public class ModBlocks {

    /**
     * Blocks and items share one namespace, so the block items registered with
     * registerSimpleBlockItem below get the same ids as their blocks.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("energyfield");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("energyfield");
    /**
     * FLUID_TYPES holds the NeoForge fluid types that carry light, density and viscosity, while
     * FLUIDS holds the source and flowing fluids that point back to those types.
     */
    public static final DeferredRegister<Fluid> FLUIDS = DeferredRegister.create(Registries.FLUID, "energyfield");
    public static final DeferredRegister<FluidType> FLUID_TYPES = DeferredRegister.create(NeoForgeRegistries.FLUID_TYPES, "energyfield");

    /**
     * Metal generator with hardness 3.5 and blast resistance 6; it drops only when broken with the
     * proper tool.
     */
    public static final DeferredHolder<Block, Block> ENERGY_FIELD_GENERATOR =
            BLOCKS.register("energy_field_generator", () ->
                    new EnergyFieldGeneratorBlock(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.METAL)
                            .strength(3.5f, 6.0f)
                            .sound(SoundType.METAL)
                            .requiresCorrectToolForDrops()));

    public static final DeferredItem<net.minecraft.world.item.BlockItem> ENERGY_FIELD_GENERATOR_ITEM =
            ITEMS.registerSimpleBlockItem("energy_field_generator", ENERGY_FIELD_GENERATOR);

    /**
     * A plain vanilla lever under this mod's id, with no collision box, hardness 0.5 and wood
     * sounds.
     */
    public static final DeferredHolder<Block, Block> ENERGY_LEVER =
            BLOCKS.register("energy_lever", () ->
                    new net.minecraft.world.level.block.LeverBlock(BlockBehaviour.Properties.of()
                            .noCollission()
                            .strength(0.5f)
                            .sound(SoundType.WOOD)));

    public static final DeferredItem<net.minecraft.world.item.BlockItem> ENERGY_LEVER_ITEM =
            ITEMS.registerSimpleBlockItem("energy_lever", ENERGY_LEVER);

    /**
     * The laser gun, tablet and marker are each limited to one per stack.
     */
    public static final DeferredHolder<net.minecraft.world.item.Item, net.minecraft.world.item.Item> LASER_GUN =
            ITEMS.register("laser_gun", () ->
                    new com.lanlanex.mod.item.LaserGunItem(new net.minecraft.world.item.Item.Properties().stacksTo(1)));

    public static final DeferredHolder<net.minecraft.world.item.Item, net.minecraft.world.item.Item> ENERGY_TABLET =
            ITEMS.register("energy_tablet", () ->
                    new com.lanlanex.mod.item.EnergyTabletItem(new net.minecraft.world.item.Item.Properties().stacksTo(1)));

    public static final DeferredHolder<net.minecraft.world.item.Item, net.minecraft.world.item.Item> FIELD_MARKER =
            ITEMS.register("field_marker", () ->
                    new com.lanlanex.mod.item.FieldMarkerItem(new net.minecraft.world.item.Item.Properties().stacksTo(1)));

    /**
     * Unlike the other items, the amulet's supplier is a ShieldAmuletSupplier instance, so how the
     * item is constructed is decided in that class.
     */
    public static final DeferredHolder<net.minecraft.world.item.Item, net.minecraft.world.item.Item> SHIELD_AMULET =
            ITEMS.register("shield_amulet", new ShieldAmuletSupplier());

    // Energy-related fluids
    public static final DeferredHolder<FluidType, FluidType> LOW_TYPE =
            FLUID_TYPES.register("energy_fluid_low", () -> new com.lanlanex.mod.fluid.EnergyFluidType(
                    FluidType.Properties.create()
                            .lightLevel(10)
                            .density(1000)
                            .viscosity(1000),
                    "energy_fluid_low",
                    0xFF00FFFF)); // Cyan tint

    /**
     * Source and flowing fluids each build their own Properties from makeLowProperties. The helper
     * runs only inside these suppliers, after every static field of this class is assigned, so the
     * holders it captures are never null.
     */
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> ENERGY_FLUID_LOW =
            FLUIDS.register("energy_fluid_low", () -> new BaseFlowingFluid.Source(makeLowProperties()));

    public static final DeferredHolder<Fluid, BaseFlowingFluid.Flowing> ENERGY_FLUID_LOW_FLOWING =
            FLUIDS.register("energy_fluid_low_flowing", () -> new BaseFlowingFluid.Flowing(makeLowProperties()));

    /**
     * The liquid block resolves the source fluid with get() at construction, so ENERGY_FLUID_LOW
     * must already be registered when this supplier runs; all other block behaviour is copied from
     * water.
     */
    public static final DeferredHolder<Block, LiquidBlock> ENERGY_FLUID_LOW_BLOCK =
            BLOCKS.register("energy_fluid_low_block", () -> new LiquidBlock(ENERGY_FLUID_LOW.get(),
                    BlockBehaviour.Properties.ofFullCopy(Blocks.WATER)));

    /**
     * The bucket id is backed by a BatteryItem, limited to one per stack.
     */
    public static final DeferredHolder<net.minecraft.world.item.Item, net.minecraft.world.item.Item> ENERGY_FLUID_LOW_BUCKET =
            ITEMS.register("energy_fluid_low_bucket", () ->
                    new BatteryItem(new net.minecraft.world.item.Item.Properties().stacksTo(1)));

    /**
     * Same five-entry pattern as the low tier, differing only in ids, tint and properties helper.
     */
    public static final DeferredHolder<FluidType, FluidType> MED_TYPE =
            FLUID_TYPES.register("energy_fluid_med", () -> new com.lanlanex.mod.fluid.EnergyFluidType(
                    FluidType.Properties.create()
                            .lightLevel(10)
                            .density(1000)
                            .viscosity(1000),
                    "energy_fluid_med",
                    0xFF0000FF)); // Blue tint

    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> ENERGY_FLUID_MED =
            FLUIDS.register("energy_fluid_med", () -> new BaseFlowingFluid.Source(makeMedProperties()));

    public static final DeferredHolder<Fluid, BaseFlowingFluid.Flowing> ENERGY_FLUID_MED_FLOWING =
            FLUIDS.register("energy_fluid_med_flowing", () -> new BaseFlowingFluid.Flowing(makeMedProperties()));

    public static final DeferredHolder<Block, LiquidBlock> ENERGY_FLUID_MED_BLOCK =
            BLOCKS.register("energy_fluid_med_block", () -> new LiquidBlock(ENERGY_FLUID_MED.get(),
                    BlockBehaviour.Properties.ofFullCopy(Blocks.WATER)));

    public static final DeferredHolder<net.minecraft.world.item.Item, net.minecraft.world.item.Item> ENERGY_FLUID_MED_BUCKET =
            ITEMS.register("energy_fluid_med_bucket", () ->
                    new BatteryItem(new net.minecraft.world.item.Item.Properties().stacksTo(1)));

    /**
     * Third tier, built the same way as the low and medium ones.
     */
    public static final DeferredHolder<FluidType, FluidType> HIGH_TYPE =
            FLUID_TYPES.register("energy_fluid_high", () -> new com.lanlanex.mod.fluid.EnergyFluidType(
                    FluidType.Properties.create()
                            .lightLevel(10)
                            .density(1000)
                            .viscosity(1000),
                    "energy_fluid_high",
                    0xFFFF00FF)); // Magenta tint

    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> ENERGY_FLUID_HIGH =
            FLUIDS.register("energy_fluid_high", () -> new BaseFlowingFluid.Source(makeHighProperties()));

    public static final DeferredHolder<Fluid, BaseFlowingFluid.Flowing> ENERGY_FLUID_HIGH_FLOWING =
            FLUIDS.register("energy_fluid_high_flowing", () -> new BaseFlowingFluid.Flowing(makeHighProperties()));

    public static final DeferredHolder<Block, LiquidBlock> ENERGY_FLUID_HIGH_BLOCK =
            BLOCKS.register("energy_fluid_high_block", () -> new LiquidBlock(ENERGY_FLUID_HIGH.get(),
                    BlockBehaviour.Properties.ofFullCopy(Blocks.WATER)));

    public static final DeferredHolder<net.minecraft.world.item.Item, net.minecraft.world.item.Item> ENERGY_FLUID_HIGH_BUCKET =
            ITEMS.register("energy_fluid_high_bucket", () ->
                    new BatteryItem(new net.minecraft.world.item.Item.Properties().stacksTo(1)));

    // Force Field Blocks - (mode 0-5)
    public static final DeferredHolder<Block, Block> FORCE_FIELD_CYAN = registerForceField("force_field_cyan");
    /**
     * The six coloured fields map to getForceFieldByColor indices 0 (cyan) through 5 (yellow).
     */
    public static final DeferredHolder<Block, Block> FORCE_FIELD_RED = registerForceField("force_field_red");
    public static final DeferredHolder<Block, Block> FORCE_FIELD_BLUE = registerForceField("force_field_blue");
    public static final DeferredHolder<Block, Block> FORCE_FIELD_GREEN = registerForceField("force_field_green");
    public static final DeferredHolder<Block, Block> FORCE_FIELD_PURPLE = registerForceField("force_field_purple");
    public static final DeferredHolder<Block, Block> FORCE_FIELD_YELLOW = registerForceField("force_field_yellow");
    /**
     * Shares the coloured fields' unbreakable strength, missing loot table and see-through,
     * non-suffocating behaviour. It differs in using its own block class and no map colour, and it
     * gives light 0 unless LIT is set, where the coloured fields still glow at 10 when unlit.
     */
    public static final DeferredHolder<Block, Block> FORCE_FIELD_CLOAK = BLOCKS.register("force_field_cloak", () ->
            new com.lanlanex.mod.block.CloakFieldBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.NONE)
                    .strength(-1.0f, 3600000.0f)
                    .noLootTable()
                    .lightLevel(state -> state.getValue(com.lanlanex.mod.block.CloakFieldBlock.LIT) ? 15 : 0)
                    .noOcclusion()
                    .isViewBlocking((state, level, pos) -> false)
                    .isSuffocating((state, level, pos) -> false)));

    /**
     * Charging stand with metal sounds, hardness 3 and resistance 6; noOcclusion keeps
     * neighbouring faces rendering around its shape.
     */
    public static DeferredHolder SHIELD_CHARGING_STAND = BLOCKS.register("shield_charging_stand", () ->
            new ShieldChargingStandBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.METAL)
                    .strength(3.0f, 6.0f)
                    .sound(SoundType.METAL)
                    .noOcclusion()));

    public static DeferredItem SHIELD_CHARGING_STAND_ITEM = ITEMS.registerSimpleBlockItem("shield_charging_stand", SHIELD_CHARGING_STAND);

    /**
     * Builds the low tier's Properties from the holders themselves (type, source, flowing fluid
     * and liquid block), so each entry can refer to the others even though they are created at
     * different moments.
     */
    private static net.neoforged.neoforge.fluids.BaseFlowingFluid.Properties makeLowProperties() {
        return new net.neoforged.neoforge.fluids.BaseFlowingFluid.Properties(
                LOW_TYPE,
                ENERGY_FLUID_LOW,
                ENERGY_FLUID_LOW_FLOWING)
                .block(ENERGY_FLUID_LOW_BLOCK);
    }

    private static net.neoforged.neoforge.fluids.BaseFlowingFluid.Properties makeMedProperties() {
        return new net.neoforged.neoforge.fluids.BaseFlowingFluid.Properties(
                MED_TYPE,
                ENERGY_FLUID_MED,
                ENERGY_FLUID_MED_FLOWING)
                .block(ENERGY_FLUID_MED_BLOCK);
    }

    private static net.neoforged.neoforge.fluids.BaseFlowingFluid.Properties makeHighProperties() {
        return new net.neoforged.neoforge.fluids.BaseFlowingFluid.Properties(
                HIGH_TYPE,
                ENERGY_FLUID_HIGH,
                ENERGY_FLUID_HIGH_FLOWING)
                .block(ENERGY_FLUID_HIGH_BLOCK);
    }

    /**
     * Shared recipe for the six coloured fields. Strength -1 makes them unmineable and 3600000
     * resists explosions; they drop nothing, never block vision or suffocate, and glow at 15 when
     * LIT and 10 otherwise.
     */
    private static DeferredHolder<Block, Block> registerForceField(String name) {
        return BLOCKS.register(name, () ->
                new com.lanlanex.mod.block.ForceFieldBlock(BlockBehaviour.Properties.of()
                        .mapColor(MapColor.METAL)
                        .strength(-1.0f, 3600000.0f)
                        .noLootTable()
                        .isViewBlocking((state, level, pos) -> false)
                        .isSuffocating((state, level, pos) -> false)
                        .lightLevel(state -> state.getValue(com.lanlanex.mod.block.ForceFieldBlock.LIT) ? 15 : 10)
                        .noOcclusion()));
    }

    /**
     * Maps 1 to red, 2 to blue, 3 to green, 4 to purple and 5 to yellow. Zero and every other
     * value, such as -1 or 7, fall through to cyan, so the result is never the cloak field.
     */
    public static Block getForceFieldByColor(int colorIdx) {
        return switch (colorIdx) {
            case 1 -> FORCE_FIELD_RED.get();
            case 2 -> FORCE_FIELD_BLUE.get();
            case 3 -> FORCE_FIELD_GREEN.get();
            case 4 -> FORCE_FIELD_PURPLE.get();
            case 5 -> FORCE_FIELD_YELLOW.get();
            default -> FORCE_FIELD_CYAN.get();
        };
    }

    /**
     * Identity test against the six coloured fields and the cloak field; any other block,
     * including null, yields false. Every holder is resolved again with get() on each call.
     */
    public static boolean isAnyForceField(Block block) {
        return block == FORCE_FIELD_CYAN.get()
                || block == FORCE_FIELD_RED.get()
                || block == FORCE_FIELD_BLUE.get()
                || block == FORCE_FIELD_GREEN.get()
                || block == FORCE_FIELD_PURPLE.get()
                || block == FORCE_FIELD_YELLOW.get()
                || block == FORCE_FIELD_CLOAK.get();
    }
}
