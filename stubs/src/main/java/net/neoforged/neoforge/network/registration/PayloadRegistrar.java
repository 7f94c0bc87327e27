// Stand-in for NeoForge 21.1 net.neoforged.neoforge.network.registration.PayloadRegistrar (not the real loader): records each payload type's direction, codec and handler.
package net.neoforged.neoforge.network.registration;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    /** One payload type: where it may go, how it is written and who handles it. */
    public record Registration<T extends CustomPacketPayload>(boolean toServer,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
    }

    private static final Map<ResourceLocation, Registration<?>> REGISTERED = new HashMap<>();

    /** One process holds both sides, so the network version always matches. */
    public PayloadRegistrar(String version) {
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        return add(type, new Registration<>(true, codec, handler));
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        return add(type, new Registration<>(false, codec, handler));
    }

    private PayloadRegistrar add(CustomPacketPayload.Type<?> type, Registration<?> registration) {
        if (REGISTERED.putIfAbsent(type.id(), registration) != null) {
            throw new IllegalArgumentException("Payload " + type.id() + " is already registered");
        }
        return this;
    }

    /** The registration of a payload type, or null. */
    public static Registration<?> find(ResourceLocation id) {
        return REGISTERED.get(id);
    }
}
