/*
 * Client-to-server request that carries a target position as three doubles plus a colour index,
 * handled on the main thread by handleOrbital.
 */
package com.lanlanex.mod.network;

import com.lanlanex.mod.EnergyFieldMod;
import com.lanlanex.mod.megafix.FinalGameplayFix;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record PacketTabletLaunch(double x, double y, double z, int colorIdx) implements CustomPacketPayload {
    public static final Type<PacketTabletLaunch> TYPE = new Type<>(EnergyFieldMod.rl("tablet_launch"));
    /**
     * Reads must mirror the writes: three doubles and then one int, in the same order.
     */
    public static final StreamCodec<FriendlyByteBuf, PacketTabletLaunch> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> {
                buf.writeDouble(msg.x);
                buf.writeDouble(msg.y);
                buf.writeDouble(msg.z);
                buf.writeInt(msg.colorIdx);
            },
            buf -> new PacketTabletLaunch(buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readInt())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public void handle(IPayloadContext context) {
        // Passing this record and the context lets the handler read the coordinates and the
        // sending player together.
        context.enqueueWork(() -> FinalGameplayFix.handleOrbital(this, context));
    }
}
