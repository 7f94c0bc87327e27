// Stand-in for Minecraft 1.21.1 net.minecraft.world.effect.MobEffects (not the real game): the status effects the mod applies.
package net.minecraft.world.effect;

public class MobEffects {
    public static final MobEffect MOVEMENT_SLOWDOWN = new MobEffect("slowness");
    public static final MobEffect WEAKNESS = new MobEffect("weakness");
    public static final MobEffect INVISIBILITY = new MobEffect("invisibility");
}
