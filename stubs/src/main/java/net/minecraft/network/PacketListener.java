// Stand-in for Minecraft 1.21.1 net.minecraft.network.PacketListener (not the real game): the side that handles packets.
package net.minecraft.network;

public interface PacketListener {
}
