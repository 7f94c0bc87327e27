// Stand-in for NeoForge 21.1 net.neoforged.neoforge.client.event.EntityRenderersEvent (not the real NeoForge): mod-bus events about entity renderers; AddLayers gives the player renderer of each skin.
package net.neoforged.neoforge.client.event;

import java.util.Map;
import java.util.Set;

import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public abstract class EntityRenderersEvent extends Event implements IModBusEvent {
    public static class AddLayers extends EntityRenderersEvent {
        private final Map<PlayerSkin.Model, PlayerRenderer> skinMap;

        public AddLayers(Map<PlayerSkin.Model, PlayerRenderer> skinMap) {
            this.skinMap = skinMap;
        }

        public Set<PlayerSkin.Model> getSkins() {
            return skinMap.keySet();
        }

        public PlayerRenderer getSkin(PlayerSkin.Model skin) {
            return skinMap.get(skin);
        }
    }
}
