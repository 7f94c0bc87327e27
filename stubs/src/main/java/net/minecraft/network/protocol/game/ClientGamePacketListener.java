// Stand-in for Minecraft 1.21.1 net.minecraft.network.protocol.game.ClientGamePacketListener (not the real game): the client's in-game packet listener.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;

public interface ClientGamePacketListener extends PacketListener {
}
