// Stand-in for Minecraft 1.21.1 net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket (not the real game): the packet a block entity gives for its update.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.entity.BlockEntity;

public class ClientboundBlockEntityDataPacket implements Packet<ClientGamePacketListener> {
    private ClientboundBlockEntityDataPacket() {
    }

    /** Nothing reads the packet here, so it carries nothing. */
    public static ClientboundBlockEntityDataPacket create(BlockEntity blockEntity) {
        return new ClientboundBlockEntityDataPacket();
    }
}
