/*
 * Boots the mod through TestWorld and checks that the named blocks and items exist in the game
 * registries, that FeatureRegistry and ModBlocks hold those same entries, that the mod's creative
 * tab shows some of them, and that two network payload types are registered.
 */
package com.lanlanex.mod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import com.lanlanex.mod.block.ModBlocks;
import com.lanlanex.mod.block.ShieldChargingStandBlock;
import com.lanlanex.mod.feature.FeatureRegistry;
import com.lanlanex.mod.network.PacketPlayerList;
import com.lanlanex.mod.network.PacketUpdateField;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.Test;

class StartTest {
    @Test
    void loadingRegistersEveryBlockItemTabAndPayload() {
        // The constructor loads the mod and starts a server, so the registries are filled before
        // any lookup below; the world object itself is never used.
        new TestWorld();
        // Each id here must be both a block and an item; the id is the assertion message, so a
        // failure names the missing entry.
        for (String id : List.of("holographic_stand", "energy_capacitor", "energy_cable", "energy_relay", "energy_transformer",
                "coal_generator", "shield_charging_stand", "energy_field_generator")) {
            assertTrue(BuiltInRegistries.BLOCK.containsKey(EnergyFieldMod.rl(id)), id);
            assertTrue(BuiltInRegistries.ITEM.containsKey(EnergyFieldMod.rl(id)), id);
        }
        // These ids are checked only as items, with no block of the same name.
        for (String id : List.of("portal_gun", "gravity_gun", "emp_emitter", "color_module", "laser_gun", "energy_tablet"))
            assertTrue(BuiltInRegistries.ITEM.containsKey(EnergyFieldMod.rl(id)), id);

        // The object looked up by id must equal the object kept in the static field.
        assertEquals(BuiltInRegistries.BLOCK.get(EnergyFieldMod.rl("holographic_stand")), FeatureRegistry.HOLOGRAPHIC_STAND);
        assertEquals(BuiltInRegistries.ITEM.get(EnergyFieldMod.rl("portal_gun")), FeatureRegistry.PORTAL_GUN);
        assertEquals(BuiltInRegistries.ITEM.get(EnergyFieldMod.rl("coal_generator")), FeatureRegistry.COAL_GENERATOR_ITEM);
        assertTrue(ModBlocks.SHIELD_CHARGING_STAND.get() instanceof ShieldChargingStandBlock);
        assertNotNull(ModBlocks.SHIELD_CHARGING_STAND_ITEM.get());

        CreativeModeTab tab = EnergyFieldMod.ENERGY_FIELD_TAB.get();
        // The tab's contents are built here, before getDisplayItems is read.
        tab.buildContents(new CreativeModeTab.ItemDisplayParameters(false));
        List<Item> shown = tab.getDisplayItems().stream().map(s -> s.getItem()).collect(Collectors.toList());
        assertTrue(shown.contains(ModBlocks.ENERGY_FIELD_GENERATOR_ITEM.get()));
        assertTrue(shown.contains(FeatureRegistry.EMP_EMITTER));
        assertTrue(shown.contains(FeatureRegistry.COLOR_MODULE));

        // Each payload type's id must resolve to a registration.
        assertNotNull(PayloadRegistrar.find(PacketUpdateField.TYPE.id()));
        assertNotNull(PayloadRegistrar.find(PacketPlayerList.TYPE.id()));
    }
}
