/*
 * On the server, left-clicking a holographic stand in tactical mode cycles its target and cancels
 * the click so the stand is not mined.
 */
package com.lanlanex.mod.item;

import com.lanlanex.mod.feature.FeatureRegistry;

import net.minecraft.server.level.ServerLevel;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

@EventBusSubscriber(modid = "energyfield")
public final class HologramInputEvents { private HologramInputEvents() { }

    @SubscribeEvent
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        // The ServerLevel check both skips the client and provides the level needed for the calls
        // below.
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (FeatureRegistry.HOLOGRAPHIC_STAND == null || !level.getBlockState(event.getPos()).is(FeatureRegistry.HOLOGRAPHIC_STAND)) return;
        if (!com.lanlanex.mod.feature.HologramManager.isTactical(level, event.getPos())) return;
        // The server posts the event for the start of a click and again when it stops or aborts.
        if (event.getAction() == PlayerInteractEvent.LeftClickBlock.Action.START)
            com.lanlanex.mod.feature.HologramManager.cycleTarget(level, event.getPos(), event.getEntity());
        // Every action is cancelled, so neither start, stop nor abort reaches normal block
        // breaking; only START cycles.
        event.setCanceled(true);
    }

}
