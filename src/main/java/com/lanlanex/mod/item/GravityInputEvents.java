/*
 * Turns left clicks with a gravity gun in the main hand into throws of the held entity. Clicks on
 * empty air are seen only on the client, so they send a PacketGravityThrow to the server. Block
 * clicks and entity attacks are handled on the server, which calls throwHeld directly and cancels
 * the event only when a throw happened.
 */
package com.lanlanex.mod.item;

import com.lanlanex.mod.feature.FeatureRegistry;
import com.lanlanex.mod.network.PacketGravityThrow;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "energyfield")
public final class GravityInputEvents { private GravityInputEvents() { }

    @SubscribeEvent
    public static void onLeftClickEmpty(PlayerInteractEvent.LeftClickEmpty event) {
        Player player = event.getEntity();
        // Only the client acts here; the server applies the throw when it receives the packet.
        if (!event.getLevel().isClientSide()) return;
        if (!isGravityGun(player.getItemInHand(InteractionHand.MAIN_HAND))) return;
        PacketDistributor.sendToServer(new PacketGravityThrow(1));
    }

    @SubscribeEvent
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        if (event.getLevel().isClientSide()) return;
        // Only the start of a click counts, so one press throws once rather than again on stop or
        // abort.
        if (event.getAction() != PlayerInteractEvent.LeftClickBlock.Action.START) return;
        Player player = event.getEntity();
        if (!isGravityGun(player.getItemInHand(InteractionHand.MAIN_HAND))) return;
        // When nothing is thrown the event is left alone, so normal block hitting proceeds.
        if (GravityGunItem.throwHeld(player)) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onAttackEntity(AttackEntityEvent event) {
        Player player = event.getEntity();
        if (player.level().isClientSide()) return;
        if (!isGravityGun(player.getItemInHand(InteractionHand.MAIN_HAND))) return;
        if (GravityGunItem.throwHeld(player)) event.setCanceled(true);
    }

    private static boolean isGravityGun(ItemStack stack) {
        // Returns false while the registry entry is still unset.
        return FeatureRegistry.GRAVITY_GUN != null && stack.is(FeatureRegistry.GRAVITY_GUN);
    }
}
