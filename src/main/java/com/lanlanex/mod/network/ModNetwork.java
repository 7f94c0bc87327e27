/*
 * Registers the mod's five custom payloads with NeoForge when the mod event bus fires
 * RegisterPayloadHandlersEvent. Four go from client to server and run the payload's own handle
 * method. The player list goes from server to client and is routed to ClientPayloadHandler, which
 * makes it the reply side of PacketRequestPlayers.
 */
package com.lanlanex.mod.network;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

@EventBusSubscriber(modid = "energyfield", bus = EventBusSubscriber.Bus.MOD)
public class ModNetwork {

    @SubscribeEvent
    public static void register(RegisterPayloadHandlersEvent event) {
        // NeoForge compares this version string between client and server for the payloads below,
        // so a codec change needs a new value for the two sides to tell their builds apart.
        PayloadRegistrar registrar = event.registrar("5");

        // Client -> Server
        registrar.playToServer(
            PacketUpdateField.TYPE,
            PacketUpdateField.STREAM_CODEC,
            (payload, context) -> payload.handle(context)
        );

        registrar.playToServer(
            PacketTabletLaunch.TYPE,
            PacketTabletLaunch.STREAM_CODEC,
            (payload, context) -> payload.handle(context)
        );

        registrar.playToServer(
            PacketRequestPlayers.TYPE,
            PacketRequestPlayers.STREAM_CODEC,
            (payload, context) -> payload.handle(context)
        );

        // Server -> Client
        registrar.playToClient(
            PacketPlayerList.TYPE,
            PacketPlayerList.STREAM_CODEC,
            (payload, context) -> ClientPayloadHandler.handlePlayerList(payload, context)
        );

        // Client -> Server
        registrar.playToServer(
            PacketGravityThrow.TYPE,
            PacketGravityThrow.STREAM_CODEC,
            (payload, context) -> payload.handle(context)
        );
    }
}
