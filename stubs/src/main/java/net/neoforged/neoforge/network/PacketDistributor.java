// Stand-in for NeoForge 21.1 net.neoforged.neoforge.network.PacketDistributor (not the real loader): sends payloads in-process, through their codec, to the registered handler.
package net.neoforged.neoforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    /** From the client's player to the server; the server side's player is that same player object. */
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Player sender = Minecraft.getInstance().player;
        if (sender == null) {
            throw new IllegalStateException("No client player to send from");
        }
        deliver(true, sender, payload);
        for (CustomPacketPayload more : payloads) {
            deliver(true, sender, more);
        }
    }

    /** From the server to that player's client, whose local player is the same player object. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        deliver(false, player, payload);
        for (CustomPacketPayload more : payloads) {
            deliver(false, player, more);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(boolean toServer, Player receiver, T payload) {
        PayloadRegistrar.Registration<T> registration = (PayloadRegistrar.Registration<T>) PayloadRegistrar.find(payload.type().id());
        if (registration == null) {
            throw new IllegalStateException("Unregistered payload " + payload.type().id());
        }
        if (registration.toServer() != toServer) {
            throw new IllegalStateException("Payload " + payload.type().id() + " may not be sent to the " + (toServer ? "server" : "client"));
        }
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
        registration.codec().encode(buf, payload);
        T received = registration.codec().decode(buf);
        if (buf.readableBytes() != 0) {
            throw new IllegalStateException("Payload " + payload.type().id() + " left " + buf.readableBytes() + " bytes unread");
        }
        // The handler runs at once, on the sending thread and with the sender's own player object,
        // rather than on the receiving side as in NeoForge.
        registration.handler().handle(received, new Context(receiver));
    }

    private record Context(Player player) implements IPayloadContext {
        @Override
        public void enqueueWork(Runnable task) {
            // Runs the task straight away on the caller's thread, unlike NeoForge, which queues it
            // for the receiving side's main thread.
            task.run();
        }
    }
}
