/*
 * Fluid type that stores a name and a tint. On the client it derives its still and flowing texture
 * locations from that name and applies the tint.
 */
package com.lanlanex.mod.fluid;

import com.lanlanex.mod.EnergyFieldMod;

import java.util.function.Consumer;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions;
import net.neoforged.neoforge.fluids.FluidType;

public class EnergyFluidType extends FluidType {
    private final String name;
    private final int tint;

    public EnergyFluidType(Properties properties, String name, int tint) {
        super(properties);
        this.name = name;
        this.tint = tint;
    }

    @Override
    public void initializeClient(Consumer<IClientFluidTypeExtensions> consumer) {
        consumer.accept(new IClientFluidTypeExtensions() {
            private static final ResourceLocation STILL = EnergyFieldMod.rl("block/energy_fluid_low");
            private static final ResourceLocation FLOWING = EnergyFieldMod.rl("block/energy_fluid_low_flowing");

            @Override
            public ResourceLocation getStillTexture() {
                // The path is built from the name: a hypothetical name "foo" gives block/foo here
                // and block/foo_flowing for the flowing texture, so both sprites must exist under
                // that name.
                return EnergyFieldMod.rl("block/" + name);
            }
            @Override
            public ResourceLocation getFlowingTexture() {
                return EnergyFieldMod.rl("block/" + name + "_flowing");
            }
            @Override
            public int getTintColor() { return tint; }
        });
    }
}
