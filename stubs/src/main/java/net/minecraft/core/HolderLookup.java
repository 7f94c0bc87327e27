// Stand-in for Minecraft 1.21.1 net.minecraft.core.HolderLookup (not the real game): only the Provider type passed to saving and loading.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }
}
