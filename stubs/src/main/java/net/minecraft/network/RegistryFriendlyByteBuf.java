// Stand-in for Minecraft 1.21.1 net.minecraft.network.RegistryFriendlyByteBuf (not the real game): the buffer payloads and menu data are written to.
package net.minecraft.network;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
}
