// Stand-in for Minecraft 1.21.1 net.minecraft.world.entity.player.Abilities (not the real game): a player's game-mode flags.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean invulnerable;
    /** Creative: items are not used up. */
    public boolean instabuild;
}
