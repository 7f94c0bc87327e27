/*
 * Server-to-client reply listing each online player's name and position. The codec writes a count
 * and then name, x, y and z per player, and the decoder reads them back in that same order.
 */
package com.lanlanex.mod.network;

import com.lanlanex.mod.EnergyFieldMod;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record PacketPlayerList(List<PlayerData> players) implements CustomPacketPayload {
    public static final Type<PacketPlayerList> TYPE = new Type<>(EnergyFieldMod.rl("player_list"));
    public static final StreamCodec<FriendlyByteBuf, PacketPlayerList> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> {
                buf.writeInt(msg.players.size());
                for (PlayerData p : msg.players) {
                    buf.writeUtf(p.name);
                    buf.writeDouble(p.x);
                    buf.writeDouble(p.y);
                    buf.writeDouble(p.z);
                }
            },
            buf -> {
                int size = buf.readInt();
                // The list is pre-sized with the count read from the wire; an empty list
                // round-trips as a single zero int.
                ArrayList<PlayerData> list = new ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    list.add(new PlayerData(buf.readUtf(), buf.readDouble(), buf.readDouble(), buf.readDouble()));
                }
                return new PacketPlayerList(list);
            }
    );

    /**
     * Java evaluates constructor arguments left to right, so the decoder's reads line up with the
     * write order name, x, y, z.
     */
    public record PlayerData(String name, double x, double y, double z) {}

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public void handle(IPayloadContext context) {
        // Handled by ClientPayloadHandler
    }
}
