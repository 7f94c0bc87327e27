// Stand-in for NeoForge 21.1 net.neoforged.neoforge.fluids.BaseFlowingFluid (not the real loader): a fluid pair (source, flowing) tied to its type and block by suppliers.
package net.neoforged.neoforge.fluids;

import java.util.function.Supplier;

import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FlowingFluid;

public abstract class BaseFlowingFluid extends FlowingFluid {
    private final Supplier<? extends FluidType> fluidType;

    /**
     * Only the fluid-type supplier is kept; NeoForge's BaseFlowingFluid also keeps the source,
     * flowing and block suppliers and uses them for getSource, getFlowing and the legacy block.
     */
    protected BaseFlowingFluid(Properties properties) {
        this.fluidType = properties.fluidType;
    }

    public FluidType getFluidType() {
        return fluidType.get();
    }

    public static class Source extends BaseFlowingFluid {
        public Source(Properties properties) {
            super(properties);
        }
    }

    public static class Flowing extends BaseFlowingFluid {
        public Flowing(Properties properties) {
            super(properties);
        }
    }

    public static class Properties {
        private final Supplier<? extends FluidType> fluidType;
        private final Supplier<? extends Fluid> source;
        private final Supplier<? extends Fluid> flowing;
        private Supplier<? extends LiquidBlock> block;

        public Properties(Supplier<? extends FluidType> fluidType, Supplier<? extends Fluid> source, Supplier<? extends Fluid> flowing) {
            this.fluidType = fluidType;
            this.source = source;
            this.flowing = flowing;
        }

        public Properties block(Supplier<? extends LiquidBlock> block) {
            this.block = block;
            return this;
        }
    }
}
