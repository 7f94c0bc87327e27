// Stand-in for Minecraft 1.21.1 net.minecraft.client.renderer.entity.EntityRenderDispatcher (not the real game): holds the player renderer of each skin model.
package net.minecraft.client.renderer.entity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;

public class EntityRenderDispatcher {
    private final Map<PlayerSkin.Model, PlayerRenderer> playerRenderers = new EnumMap<>(PlayerSkin.Model.class);

    public EntityRenderDispatcher() {
        for (PlayerSkin.Model model : PlayerSkin.Model.values()) playerRenderers.put(model, new PlayerRenderer());
    }

    public Map<PlayerSkin.Model, PlayerRenderer> getSkinMap() {
        return playerRenderers;
    }
}
