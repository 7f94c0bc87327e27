// Stand-in for NeoForge 21.1 net.neoforged.neoforge.registries.NeoForgeRegistries (not the real loader): NeoForge's own registries.
package net.neoforged.neoforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.fluids.FluidType;

public class NeoForgeRegistries {
    /**
     * This registry is put into BuiltInRegistries.REGISTRY as soon as this class loads; NeoForge
     * builds it with RegistryBuilder instead.
     */
    public static final Registry<FluidType> FLUID_TYPES = Registry.register(BuiltInRegistries.REGISTRY,
            ResourceLocation.fromNamespaceAndPath("neoforge", "fluid_type"),
            new Registry<>(ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("neoforge", "fluid_type"))));
}
