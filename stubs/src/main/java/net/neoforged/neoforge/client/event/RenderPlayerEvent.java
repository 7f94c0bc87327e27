// Stand-in for NeoForge 21.1 net.neoforged.neoforge.client.event.RenderPlayerEvent (not the real NeoForge): posted when a player is rendered; Pre may be cancelled.
package net.neoforged.neoforge.client.event;

import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class RenderPlayerEvent extends Event {
    private final Player player;

    protected RenderPlayerEvent(Player player) {
        this.player = player;
    }

    public Player getEntity() {
        return player;
    }

    public static class Pre extends RenderPlayerEvent implements ICancellableEvent {
        public Pre(Player player) {
            super(player);
        }
    }
}
