/*
 * Client-to-server signal that asks GravityGunItem.throwHeld to act for the sending player, sent
 * as a single int on the wire.
 */
package com.lanlanex.mod.network;

import com.lanlanex.mod.EnergyFieldMod;
import com.lanlanex.mod.item.GravityGunItem;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record PacketGravityThrow(int marker) implements CustomPacketPayload {
    public static final Type<PacketGravityThrow> TYPE = new Type<>(EnergyFieldMod.rl("gravity_throw"));
    public static final StreamCodec<FriendlyByteBuf, PacketGravityThrow> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> buf.writeInt(msg.marker),
            buf -> new PacketGravityThrow(buf.readInt()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public void handle(IPayloadContext context) {
        // enqueueWork moves the call off the network thread onto the server's main thread, where
        // the sending player and world can be touched.
        context.enqueueWork(() -> GravityGunItem.throwHeld(context.player()));
    }
}
