/*
 * Registers the mod's machine blocks and a matching `BlockItem` for each, and publishes them
 * through static fields for other code to read. `RegistryFix` fills the handheld item and module
 * fields from the item phase of the same event. Every field stays null until the matching registry
 * phase of the event has run.
 */
package com.lanlanex.mod.feature;

import com.lanlanex.mod.EnergyFieldMod;
import com.lanlanex.mod.block.EnergyCapacitorBlock;
import com.lanlanex.mod.block.HolographicStandBlock;
import com.lanlanex.mod.item.EMPEmitterItem;
import com.lanlanex.mod.item.GravityGunItem;
import com.lanlanex.mod.item.PortalGunItem;
import com.lanlanex.mod.megafix.RegistryFix;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * Subscribed on the mod event bus, so `register` receives the `RegisterEvent` that is fired once
 * for each registry.
 */
@EventBusSubscriber(modid = "energyfield", bus = EventBusSubscriber.Bus.MOD)
public final class FeatureRegistry {
    /**
     * The blocks and their items are set by register; the handheld items and modules by
     * RegistryFix.
     */
    public static Block HOLOGRAPHIC_STAND;
    public static Block ENERGY_CABLE;
    public static Block ENERGY_RELAY;
    public static Block ENERGY_CAPACITOR;
    public static Block ENERGY_TRANSFORMER;
    public static Item HOLOGRAPHIC_STAND_ITEM;
    public static Item ENERGY_CABLE_ITEM;
    public static Item ENERGY_RELAY_ITEM;
    public static Item ENERGY_CAPACITOR_ITEM;
    public static Item ENERGY_TRANSFORMER_ITEM;
    public static GravityGunItem GRAVITY_GUN;
    public static PortalGunItem PORTAL_GUN;
    public static EMPEmitterItem EMP_EMITTER;
    public static Item RANGE_MODULE;
    public static Item POWER_MODULE;
    public static Item COOLING_MODULE;
    public static Item RECOVERY_MODULE;
    public static Item COLOR_MODULE;
    /**
     * Registered as a plain `Block` with the shared metal properties, like the cable, relay and
     * transformer.
     */
    public static Block COAL_GENERATOR;
    public static Item COAL_GENERATOR_ITEM;

    private FeatureRegistry() {}

    @SubscribeEvent
    public static void register(RegisterEvent event) {
        // The callback only runs for the block registry. It assigns the fields the item phase
        // later reads, so the item phase depends on the block registry being handled first.
        event.register(Registries.BLOCK, helper -> {
            HOLOGRAPHIC_STAND = block(helper, "holographic_stand", new HolographicStandBlock(properties()));
            ENERGY_CAPACITOR = block(helper, "energy_capacitor", new EnergyCapacitorBlock(properties()));
            ENERGY_CABLE = block(helper, "energy_cable", new Block(properties()));
            ENERGY_RELAY = block(helper, "energy_relay", new Block(properties()));
            ENERGY_TRANSFORMER = block(helper, "energy_transformer", new Block(properties()));
            COAL_GENERATOR = block(helper, "coal_generator", new Block(properties()));
        });
        event.register(Registries.ITEM, helper -> {
            // Runs before the block items, so the handheld items and modules are registered first
            // in the item registry.
            RegistryFix.registerItems(helper);
            HOLOGRAPHIC_STAND_ITEM = item(helper, "holographic_stand", HOLOGRAPHIC_STAND);
            ENERGY_CAPACITOR_ITEM = item(helper, "energy_capacitor", ENERGY_CAPACITOR);
            ENERGY_CABLE_ITEM = item(helper, "energy_cable", ENERGY_CABLE);
            ENERGY_RELAY_ITEM = item(helper, "energy_relay", ENERGY_RELAY);
            ENERGY_TRANSFORMER_ITEM = item(helper, "energy_transformer", ENERGY_TRANSFORMER);
            COAL_GENERATOR_ITEM = item(helper, "coal_generator", COAL_GENERATOR);
        });
    }

    /**
     * Builds a new properties object on each call, so no two blocks share one builder. Strength
     * 3.0/6.0 sets destroy time 3 and explosion resistance 6.
     */
    private static BlockBehaviour.Properties properties() {
        return BlockBehaviour.Properties.of().mapColor(MapColor.METAL).strength(3.0f, 6.0f).sound(SoundType.METAL);
    }

    /**
     * Returns the same instance it registered, so each static field holds exactly the registered
     * object.
     */
    private static Block block(RegisterEvent.RegisterHelper<Block> helper, String id, Block block) {
        helper.register(EnergyFieldMod.rl(id), block);
        return block;
    }

    private static Item item(RegisterEvent.RegisterHelper<Item> helper, String id, Block block) {
        // Each block item uses default item properties and the same id as its block.
        Item item = new BlockItem(block, new Item.Properties());
        helper.register(EnergyFieldMod.rl(id), item);
        return item;
    }

    public static void buildCreativeTab(BuildCreativeModeTabContentsEvent event) { }
}
