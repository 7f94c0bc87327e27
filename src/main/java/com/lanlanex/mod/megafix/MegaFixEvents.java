/*
 * Registers event handlers for the energyfield mod. After each server tick it runs laser bolts,
 * continuous lasers, coal generators, shield modules and portals in that order. Block right-clicks
 * and block breaks go to TechBlockHooks.
 */
package com.lanlanex.mod.megafix;

import com.lanlanex.mod.tech.ContinuousLaser;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = "energyfield")
public final class MegaFixEvents {
    private MegaFixEvents() {}

    @SubscribeEvent
    public static void serverTick(ServerTickEvent.Post event) {
        LaserFix.tick(event);
        ContinuousLaser.tick(event);
        CoalGeneratorFix.tick(event);
        ModuleFix.tick(event);
        // Portals tick with the overworld level only.
        PortalFix.tick(event.getServer().overworld());
    }

    @SubscribeEvent
    public static void rightClick(PlayerInteractEvent.RightClickBlock event) {
        TechBlockHooks.rightClick(event);
    }

    @SubscribeEvent
    public static void breakBlock(BlockEvent.BreakEvent event) {
        TechBlockHooks.breakBlock(event);
    }
}
