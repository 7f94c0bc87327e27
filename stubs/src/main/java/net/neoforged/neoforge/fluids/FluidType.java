// Stand-in for NeoForge 21.1 net.neoforged.neoforge.fluids.FluidType (not the real loader): a fluid's physical properties.
package net.neoforged.neoforge.fluids;

import java.util.function.Consumer;

import net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions;

public class FluidType {
    private final int lightLevel;
    private final int density;
    private final int viscosity;

    /**
     * Light level, density and viscosity are stored but never exposed, unlike NeoForge's
     * FluidType, which has getLightLevel, getDensity and getViscosity.
     */
    public FluidType(Properties properties) {
        this.lightLevel = properties.lightLevel;
        this.density = properties.density;
        this.viscosity = properties.viscosity;
    }

    /** Hands the client its render extensions (textures, tint); nothing by default. */
    public void initializeClient(Consumer<IClientFluidTypeExtensions> consumer) {
    }

    public static final class Properties {
        private int lightLevel;
        private int density = 1000;
        private int viscosity = 1000;

        private Properties() {
        }

        public static Properties create() {
            return new Properties();
        }

        public Properties lightLevel(int lightLevel) {
            this.lightLevel = lightLevel;
            return this;
        }

        public Properties density(int density) {
            this.density = density;
            return this;
        }

        public Properties viscosity(int viscosity) {
            this.viscosity = viscosity;
            return this;
        }
    }
}
