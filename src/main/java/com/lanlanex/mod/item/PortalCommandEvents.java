/*
 * Defines Brigadier command handlers that set a Portal Gun target. Each one resolves the executing
 * player, and getPlayerOrException throws when the source is not a player. It then forwards the
 * parsed arguments to PortalGunItem, returning 1 when a gun in either hand was updated and 0 when
 * no gun is held or the input was rejected. The class is a NeoForge event subscriber with a
 * private constructor, so it is used only through its static methods.
 */
package com.lanlanex.mod.item;

import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/** Command handlers that store a coordinate or player target in the held Portal Gun stack. */
@EventBusSubscriber(modid = "energyfield")
public final class PortalCommandEvents {
    private PortalCommandEvents() { }
    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
    }
    private static int setPlayerTargetCommand(CommandContext<CommandSourceStack> context) throws Exception {
        ServerPlayer player = context.getSource().getPlayerOrException();
        String name = StringArgumentType.getString(context, "name");
        // A blank name is rejected by setPlayerTarget, which gives 0 here.
        return PortalGunItem.setPlayerTarget(player, name) ? 1 : 0;
    }
    private static int setCoordinateTargetCommand(CommandContext<CommandSourceStack> context) throws Exception {
        ServerPlayer player = context.getSource().getPlayerOrException();
        // The three doubles are passed in x, y, z order and stored after rounding to thousandths.
        return PortalGunItem.setCoordinateTarget(player,
                DoubleArgumentType.getDouble(context, ""),
                DoubleArgumentType.getDouble(context, ""),
                DoubleArgumentType.getDouble(context, "")) ? 1 : 0;
    }
}
