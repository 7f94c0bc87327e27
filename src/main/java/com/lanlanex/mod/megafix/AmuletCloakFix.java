/*
 * Implements the amulet's cloak mode (mode 4) in two halves. A server tick, called from
 * ShieldAmuletItem.inventoryTick, spends charge and keeps invisibility on a cloaked player. Client
 * render listeners cancel drawing of the player body and hand while isCloaked holds. register must
 * run to attach the listeners, and the registered flag keeps repeated calls from adding them
 * twice. Every entry point catches Throwable, so any failure only means no cloak effect.
 */
package com.lanlanex.mod.megafix;

import java.util.function.Consumer;

public final class AmuletCloakFix {
    public static final int MODE_CLOAK = 4;
    private static boolean registered;
    private AmuletCloakFix() {}

    public static String modeName(int mode) {
        return switch (mode) { case 1 -> ""; case 2 -> ""; case 3 -> ""; case 4 -> ""; default -> ""; };
    }

    public static void serverTick(Object stack, Object level, Object entity) {
        try {
            if (stack == null || level == null || entity == null || !entity.getClass().getName().contains("Player")) return;
            Object clientSide = R.field(level, "isClientSide");
            if (clientSide instanceof Boolean b && b) return;
            Object shield = ShieldEquippedFix.findShield(entity);
            // Acts only when the ticking stack is the very instance findShield returns, so a spare
            // amulet elsewhere in the inventory is never drained here.
            if (shield == null || R.b(shield, "isEmpty") || shield != stack) return;
            Object mode = R.call(R.c("com.lanlanex.mod.item.ShieldAmuletItem"), "mode", stack);
            if (!(mode instanceof Number n) || n.intValue() != MODE_CLOAK) return;
            Object active = R.call(R.c("com.lanlanex.mod.item.ShieldAmuletItem"), "isActive", stack);
            if (!(active instanceof Boolean on) || !on) return;
            int tick = R.i(entity, "tickCount");
            // Drains one charge every 5 ticks, so a full 500 charge lasts 2500 ticks; if that
            // drain empties it, no effect is applied this tick.
            if (tick % 5 == 0) {
                Object drained = R.call(R.c("com.lanlanex.mod.item.ShieldAmuletItem"), "drain", stack, 1);
                if (!(drained instanceof Boolean ok) || !ok) return;
            }
            Object effect = R.statField("net.minecraft.world.effect.MobEffects", "INVISIBILITY");
            // A 10-tick effect refreshed every tick fades about half a second after cloaking
            // stops; the shorter constructor is tried when the six-argument form yields null.
            Object instance = R.construct("net.minecraft.world.effect.MobEffectInstance", effect, 10, 0, false, false, false);
            if (instance == null) instance = R.construct("net.minecraft.world.effect.MobEffectInstance", effect, 10, 0);
            if (instance != null) R.callVoid(entity, "addEffect", instance);
        } catch (Throwable ignored) {}
    }

    public static synchronized void register() {
        if (registered) return;
        try {
            Object bus = R.statField("net.neoforged.neoforge.common.NeoForge", "EVENT_BUS");
            Class<?> pre = R.c("net.neoforged.neoforge.client.event.RenderPlayerEvent$Pre");
            Class<?> hand = R.c("net.neoforged.neoforge.client.event.RenderHandEvent");
            Consumer<Object> p = AmuletCloakFix::renderPlayer;
            Consumer<Object> h = AmuletCloakFix::renderHand;
            boolean ok1 = R.callVoid(bus, "addListener", pre, p);
            boolean ok2 = R.callVoid(bus, "addListener", hand, h);
            // Counts as registered if either listener attached; if both fail, a later call tries
            // again.
            registered = ok1 || ok2;
        } catch (Throwable ignored) {}
    }

    public static void renderPlayer(Object event) {
        try { if (isCloaked(R.call(event, "getEntity"))) R.callVoid(event, "setCanceled", true); } catch (Throwable ignored) {}
    }

    public static void renderHand(Object event) {
        // Checks the local client player rather than an entity taken from the event.
        try { if (isCloaked(R.field(R.call(R.c("net.minecraft.client.Minecraft"), "getInstance"), "player"))) R.callVoid(event, "setCanceled", true); } catch (Throwable ignored) {}
    }

    /**
     * Runs the same mode and charge checks as serverTick plus a not-broken check, but any equipped
     * amulet counts rather than one particular stack; errors yield false.
     */
    public static boolean isCloaked(Object entity) {
        try {
            if (entity == null) return false;
            Object shield = ShieldEquippedFix.findShield(entity);
            if (shield == null || R.b(shield, "isEmpty")) return false;
            Object mode = R.call(R.c("com.lanlanex.mod.item.ShieldAmuletItem"), "mode", shield);
            if (!(mode instanceof Number n) || n.intValue() != MODE_CLOAK) return false;
            Object active = R.call(R.c("com.lanlanex.mod.item.ShieldAmuletItem"), "isActive", shield);
            if (!(active instanceof Boolean on) || !on) return false;
            Object level = R.call(entity, "level");
            Object broken = R.call(R.c("com.lanlanex.mod.item.ShieldAmuletItem"), "isBroken", shield, level);
            return !(broken instanceof Boolean b && b);
        } catch (Throwable ignored) { return false; }
    }
}
