/*
 * Registers the generator's block entity type under the energyfield namespace and binds it to the
 * EnergyFieldBlockEntity constructor and the generator block.
 */
package com.lanlanex.mod.blockentity;

import com.lanlanex.mod.block.ModBlocks;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModBlockEntities {
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "energyfield");
    /**
     * The holder resolves only after the deferred register has run, which the block entity
     * constructor relies on.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<EnergyFieldBlockEntity>>
            ENERGY_FIELD_BE = BLOCK_ENTITIES.register("energy_field_generator",
            () -> BlockEntityType.Builder.of(EnergyFieldBlockEntity::new, ModBlocks.ENERGY_FIELD_GENERATOR.get()).build(null));
}
