/*
 * Runs on the client mod bus and hands the add-layers event to ClientMuzzleCapture, so each player
 * skin renderer gets a muzzle capture layer.
 */
package com.lanlanex.mod.tech;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

@EventBusSubscriber(modid = "energyfield", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class ClientLayerEvents {
    @SubscribeEvent
    public static void register(EntityRenderersEvent.AddLayers event) { ClientMuzzleCapture.register(event); }
}
