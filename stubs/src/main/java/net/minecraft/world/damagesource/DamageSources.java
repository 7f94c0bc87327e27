// Stand-in for Minecraft 1.21.1 net.minecraft.world.damagesource.DamageSources (not the real game): makes the damage sources of a level.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.player.Player;

public class DamageSources {
    public DamageSource magic() {
        return new DamageSource("magic", null, null);
    }

    public DamageSource generic() {
        return new DamageSource("generic", null, null);
    }

    public DamageSource playerAttack(Player player) {
        return new DamageSource("player", player, player);
    }
}
