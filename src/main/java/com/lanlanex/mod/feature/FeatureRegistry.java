package com.lanlanex.mod.feature;

import com.lanlanex.mod.item.EMPEmitterItem;
import com.lanlanex.mod.item.GravityGunItem;
import com.lanlanex.mod.item.PortalGunItem;
import com.lanlanex.mod.megafix.RegistryFix;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * RegisterEvent is posted on the mod event bus, so this subscriber has to be on that bus.
 */
@EventBusSubscriber(modid = "energyfield", bus = EventBusSubscriber.Bus.MOD)
public final class FeatureRegistry {
    /**
     * Nothing in this class assigns these fields, so they hold null until they are set from
     * somewhere else.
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
    public static Block COAL_GENERATOR;
    public static Item COAL_GENERATOR_ITEM;

    private FeatureRegistry() {}

    @SubscribeEvent
    public static void register(RegisterEvent event) {
        event.register(Registries.BLOCK, helper -> { });
        // Each event fires once per registry, and a callback only runs for its own key. Item
        // registration is passed to RegistryFix along with the helper.
        event.register(Registries.ITEM, helper -> RegistryFix.registerItems(helper));
    }

    public static void buildCreativeTab(BuildCreativeModeTabContentsEvent event) { }
}
