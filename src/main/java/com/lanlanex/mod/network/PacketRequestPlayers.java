/*
 * Empty client-to-server request for the player list, whose handling is handed to
 * TabletControl.requestPlayers.
 */
package com.lanlanex.mod.network;

import com.lanlanex.mod.EnergyFieldMod;
import com.lanlanex.mod.tech.TabletControl;

import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record PacketRequestPlayers() implements CustomPacketPayload {
    public static final Type<PacketRequestPlayers> TYPE = new Type<>(EnergyFieldMod.rl("request_players"));
    /**
     * The record has no fields, so a unit codec writes no bytes and always decodes to this one
     * shared instance.
     */
    public static final StreamCodec<FriendlyByteBuf, PacketRequestPlayers> STREAM_CODEC = StreamCodec.unit(new PacketRequestPlayers());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public void ofs$old$handle(IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer sender) {
                List<PacketPlayerList.PlayerData> list = sender.server.getPlayerList().getPlayers().stream()
                    .map(p -> new PacketPlayerList.PlayerData(p.getName().getString(), p.getX(), p.getY(), p.getZ()))
                    .collect(Collectors.toList());
                
                PacketDistributor.sendToPlayer(sender, new PacketPlayerList(list));
            }
        });
    }

    public void handle(IPayloadContext context) {
        // Unlike the other client packets, this handle does not call enqueueWork itself;
        // TabletControl.requestPlayers receives both the payload and the raw context.
        TabletControl.requestPlayers(this, context);
    }
}
