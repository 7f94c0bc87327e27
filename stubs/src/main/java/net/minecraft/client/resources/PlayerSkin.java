// Stand-in for Minecraft 1.21.1 net.minecraft.client.resources.PlayerSkin (not the real game): only the skin model kinds.
package net.minecraft.client.resources;

public final class PlayerSkin {
    private PlayerSkin() {
    }

    public enum Model {
        SLIM,
        WIDE
    }
}
