// Stand-in for NeoForge 21.1 net.neoforged.neoforge.client.event.InputEvent (not the real NeoForge): input events; InteractionKeyMappingTriggered is the attack/use key, cancellable.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/**
 * Exposes only isAttack and setSwingHand; NeoForge's event also offers getHand, isUseItem and
 * shouldSwingHand.
 */
public abstract class InputEvent extends Event {
    public static class InteractionKeyMappingTriggered extends InputEvent implements ICancellableEvent {
        private final KeyMapping keyMapping;
        private final InteractionHand hand;
        private boolean swingHand = true;

        public InteractionKeyMappingTriggered(KeyMapping keyMapping, InteractionHand hand) {
            this.keyMapping = keyMapping;
            this.hand = hand;
        }

        public boolean isAttack() {
            return keyMapping == Minecraft.getInstance().options.keyAttack;
        }

        public void setSwingHand(boolean value) {
            swingHand = value;
        }
    }
}
