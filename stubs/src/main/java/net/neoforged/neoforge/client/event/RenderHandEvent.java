// Stand-in for NeoForge 21.1 net.neoforged.neoforge.client.event.RenderHandEvent (not the real NeoForge): posted before a first-person hand is drawn; cancelling hides it.
package net.neoforged.neoforge.client.event;

import net.minecraft.world.InteractionHand;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public class RenderHandEvent extends Event implements ICancellableEvent {
    private final InteractionHand hand;

    public RenderHandEvent(InteractionHand hand) {
        this.hand = hand;
    }
}
