/*
 * Chooses the collision shape of a force-field block. Powered fields are solid to everything,
 * while unpowered ones let players walk through but still block other entities and contexts
 * without an entity.
 */
package com.lanlanex.mod.megafix;

public final class ArcaneBalanceHooks {
    private static final Class<?> PLAYER = R.c("net.minecraft.world.entity.player.Player");
    private static final Class<?> SHAPES = R.c("net.minecraft.world.phys.shapes.Shapes");
    private ArcaneBalanceHooks() {}

    public static Object forceFieldCollision(Object state, Object context) {
        Object property = R.statField("com.lanlanex.mod.block.ForceFieldBlock", "POWERED");
        Object powered = R.call(state, "getValue", property);
        if (Boolean.TRUE.equals(powered)) return R.call(SHAPES, "block");
        Object entity = R.call(context, "getEntity");
        if (entity != null && PLAYER.isInstance(entity)) return R.call(SHAPES, "empty");
        return R.call(SHAPES, "block");
    }
}
