/*
 * Implements the gravity gun's throw, with a client half and a server half. On the client, an
 * attack press with a gun in either hand and no screen open sends PacketGravityThrow and cancels
 * the normal swing. On the server, throwHeld finds the entity the player holds in the gun's shared
 * HELD map, which is keyed by player UUID. It then spends 600 energy, launches the entity along
 * the look direction, and clears both the hold and the beam visuals.
 */
package com.lanlanex.mod.tech;

import java.lang.reflect.Array;
import java.util.Map;

public final class GravityControls {
    private static final String GUN = "com.lanlanex.mod.item.GravityGunItem";
    private static final String GAME = "com.lanlanex.mod.megafix.FinalGameplayFix";

    private GravityControls() {}

    private static Object gun(Object player) {
        // The main hand is checked first, so when both hands hold a gun the main-hand stack is
        // used.
        for (String hand : new String[]{"MAIN_HAND", "OFF_HAND"}) {
            Object stack = TechAccess.call(player, "getItemInHand", TechAccess.constant("net.minecraft.world.InteractionHand", hand));
            if (TechAccess.type(GUN).isInstance(TechAccess.call(stack, "getItem"))) return stack;
        }
        return null;
    }

    public static void attackKey(Object event) {
        try {
            if (!TechAccess.yes(TechAccess.call(event, "isAttack"))) return;
            Object client = TechAccess.call(TechAccess.type("net.minecraft.client.Minecraft"), "getInstance");
            Object player = TechAccess.field(client, "player");
            // With any screen open, or no gun in hand, no packet is sent and the attack event
            // proceeds as usual.
            if (player == null || TechAccess.field(client, "screen") != null || gun(player) == null) return;
            Object packet = TechAccess.make("com.lanlanex.mod.network.PacketGravityThrow", 1);
            // The reflective sendToServer call receives its varargs as an explicit empty
            // CustomPacketPayload array.
            Object empty = Array.newInstance(TechAccess.type("net.minecraft.network.protocol.common.custom.CustomPacketPayload"), 0);
            TechAccess.call(TechAccess.type("net.neoforged.neoforge.network.PacketDistributor"), "sendToServer", packet, empty);
            TechAccess.call(event, "setSwingHand", false);
            TechAccess.call(event, "setCanceled", true);
        } catch (RuntimeException ex) { TechAccess.report("gravity attack input", ex); }
    }

    private static void message(Object player, String key, Object... args) {
        TechAccess.call(player, "displayClientMessage",
            TechAccess.call(TechAccess.type("net.minecraft.network.chat.Component"), "translatable", key, args), true);
    }

    @SuppressWarnings("unchecked")
    public static boolean throwHeld(Object player) {
        try {
            Object level = TechAccess.call(player, "level");
            // The throw runs only on the server side and only for a living, non-spectator player.
            // Any failed check returns false without changing state.
            if (TechAccess.yes(TechAccess.field(level, "isClientSide"))
                || !TechAccess.yes(TechAccess.call(player, "isAlive")) || TechAccess.yes(TechAccess.call(player, "isSpectator")))
                return false;
            Object gun = gun(player);
            if (gun == null || TechAccess.yes(TechAccess.call(TechAccess.type(GAME), "suppressed", player))) return false;
            Map<Object, Object> held = (Map<Object, Object>) TechAccess.field(TechAccess.type(GUN), "HELD");
            Object key = TechAccess.call(player, "getUUID");
            Object idObject = held.get(key);
            // A missing or non-numeric HELD entry means the player holds nothing.
            if (!(idObject instanceof Number id)) return false;
            Object entity = TechAccess.call(level, "getEntity", id.intValue());
            // If the held entity is gone or dead, its entry is removed from HELD and its beam is
            // cleared, so the stale hold is dropped.
            if (entity == null || !TechAccess.yes(TechAccess.call(entity, "isAlive"))) {
                held.remove(key); BeamVisuals.clearPlayer(player); return false;
            }
            int energy = TechAccess.integer(TechAccess.call(TechAccess.type(GAME), "getEnergy", gun));
            // With less than 600 energy the hold stays in place and only a message is shown.
            if (energy < 600) { message(player, "text.energyfield.056"); return false; }
            BeamMath.V dir = BeamVisuals.vector(TechAccess.call(player, "getViewVector", 1F)).unit();
            // Speed starts at 2.8 and adds 0.6 per power level. For example, power 2 gives 2.8 +
            // 1.2 = 4.0 along the unit view vector, plus 0.25 upward.
            double speed = 2.8 + TechAccess.integer(TechAccess.call(TechAccess.type("com.lanlanex.mod.item.ModuleSupport"), "power", gun)) * 0.6;
            TechAccess.call(entity, "setDeltaMovement", BeamVisuals.vec(dir.scale(speed).add(new BeamMath.V(0, 0.25, 0))));
            // These two flags mark the entity's motion as changed so the new velocity takes
            // effect.
            TechAccess.setField(entity, "hasImpulse", true); TechAccess.setField(entity, "hurtMarked", true);
            held.remove(key);
            // Energy is deducted only once the throw is applied, and the message shows what
            // remains: for example, 1000 becomes 400.
            TechAccess.call(TechAccess.type(GAME), "setEnergy", gun, energy - 600);
            BeamVisuals.clearPlayer(player);
            message(player, "text.energyfield.021", energy - 600);
            return true;
        } catch (RuntimeException ex) { TechAccess.report("gravity throw", ex); return false; }
    }
}
