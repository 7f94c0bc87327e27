/*
 * Client-to-server message describing a field at a block position. It carries shape, radius,
 * colour, six mode flags and an action code, and is applied on the main thread by
 * LaserAndFieldHooks.handleFieldUpdate.
 */
package com.lanlanex.mod.network;

import com.lanlanex.mod.EnergyFieldMod;
import com.lanlanex.mod.megafix.LaserAndFieldHooks;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record PacketUpdateField(BlockPos pos, int shape, int radius, int color,
                                boolean eco, boolean cloak, boolean glow,
                                boolean aero, boolean manual, boolean ship,
                                int action)
        implements CustomPacketPayload {

    public static final Type<PacketUpdateField> TYPE =
            new Type<>(EnergyFieldMod.rl("update_field"));

    /**
     * Writer and reader must list fields in the same order: position, the three ints, the six
     * booleans from eco to ship, then action. Inserting or reordering a field on only one side
     * shifts every later read.
     */
    public static final StreamCodec<FriendlyByteBuf, PacketUpdateField> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> {
                // writeBlockPos packs the position into a single long.
                buf.writeBlockPos(msg.pos);
                buf.writeInt(msg.shape);
                buf.writeInt(msg.radius);
                buf.writeInt(msg.color);
                buf.writeBoolean(msg.eco);
                buf.writeBoolean(msg.cloak);
                buf.writeBoolean(msg.glow);
                buf.writeBoolean(msg.aero);
                buf.writeBoolean(msg.manual);
                buf.writeBoolean(msg.ship);
                buf.writeInt(msg.action);
            },
            buf -> new PacketUpdateField(
                    buf.readBlockPos(),
                    buf.readInt(),
                    buf.readInt(),
                    buf.readInt(),
                    buf.readBoolean(),
                    buf.readBoolean(),
                    buf.readBoolean(),
                    buf.readBoolean(),
                    buf.readBoolean(),
                    buf.readBoolean(),
                    buf.readInt()
            )
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public void handle(IPayloadContext context) {
        // Applied on the main game thread through LaserAndFieldHooks.handleFieldUpdate.
        context.enqueueWork(() -> LaserAndFieldHooks.handleFieldUpdate(this, context));
    }
}
