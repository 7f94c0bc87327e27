// Stand-in for NeoForge 21.1 net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions (not the real NeoForge): the client look of a fluid type.
package net.neoforged.neoforge.client.extensions.common;

import net.minecraft.resources.ResourceLocation;

public interface IClientFluidTypeExtensions {
    default ResourceLocation getStillTexture() {
        return null;
    }

    default ResourceLocation getFlowingTexture() {
        return null;
    }

    default int getTintColor() {
        return 0xFFFFFFFF;
    }
}
