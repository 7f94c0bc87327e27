/*
 * Client game-bus hooks that forward tooltip gathering, attack key presses, level-stage rendering
 * and living-entity pre-render to the handlers that do the work.
 */
package com.lanlanex.mod.tech;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import net.neoforged.neoforge.client.event.RenderTooltipEvent;

@EventBusSubscriber(modid = "energyfield", value = Dist.CLIENT)
public final class ClientTooltipEvents {
    /**
     * Lowest priority runs this after other listeners, so the cleanup sees the tooltip components
     * they have already added.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void gather(RenderTooltipEvent.GatherComponents event) { TooltipCleanup.gather(event); }

    @SubscribeEvent
    public static void attack(InputEvent.InteractionKeyMappingTriggered event) { GravityControls.attackKey(event); }

    @SubscribeEvent
    public static void renderBeams(RenderLevelStageEvent event) { ClientBeamRenderer.render(event); }

    @SubscribeEvent
    public static void aimWeapons(RenderLivingEvent.Pre<?, ?> event) { ClientGunPoses.beforeRender(event); }
}
