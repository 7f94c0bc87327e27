package com.lanlanex.mod.network;

import com.lanlanex.mod.gui.TabletScreen;

import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client side of the server-to-client payloads.
 */
public final class ClientPayloadHandler {
    private ClientPayloadHandler() {}

    /**
     * The list goes to the open tablet screen (the tablet and the machine panels that show
     * players); with any other screen it is dropped.
     */
    public static void handlePlayerList(PacketPlayerList payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (Minecraft.getInstance().screen instanceof TabletScreen screen) screen.updatePlayerList(payload.players());
        });
    }
}
