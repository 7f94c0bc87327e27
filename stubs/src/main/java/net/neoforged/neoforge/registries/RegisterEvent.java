// Stand-in for NeoForge 21.1 net.neoforged.neoforge.registries.RegisterEvent (not the real loader): posted on the mod bus once per registry to fill it.
package net.neoforged.neoforge.registries;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterEvent extends Event implements IModBusEvent {
    private final ResourceKey<? extends Registry<?>> registryKey;
    private final Registry<?> registry;

    public RegisterEvent(ResourceKey<? extends Registry<?>> registryKey, Registry<?> registry) {
        this.registryKey = registryKey;
        this.registry = registry;
    }

    public ResourceKey<? extends Registry<?>> getRegistryKey() {
        return registryKey;
    }

    /** Registers one value when this event is for the given registry. */
    public <T> void register(ResourceKey<? extends Registry<T>> key, ResourceLocation name, Supplier<T> value) {
        if (registryKey.equals(key)) {
            new Helper<T>(registry).register(name, value.get());
        }
    }

    /** Hands a helper to the consumer when this event is for the given registry. */
    public <T> void register(ResourceKey<? extends Registry<T>> key, Consumer<RegisterHelper<T>> consumer) {
        if (registryKey.equals(key)) {
            consumer.accept(new Helper<>(registry));
        }
    }

    @FunctionalInterface
    public interface RegisterHelper<T> {
        void register(ResourceLocation name, T value);
    }

    private static final class Helper<T> implements RegisterHelper<T> {
        private final Registry<T> registry;

        @SuppressWarnings("unchecked")
        Helper(Registry<?> registry) {
            this.registry = (Registry<T>) registry;
        }

        @Override
        public void register(ResourceLocation name, T value) {
            Registry.register(registry, name, value);
        }
    }
}
