// Stand-in for Minecraft 1.21.1 net.minecraft.commands.CommandSourceStack (not the real game): who runs a command.
package net.minecraft.commands;

import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
    private final ServerPlayer player;

    public CommandSourceStack(ServerPlayer player) {
        this.player = player;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public ServerPlayer getPlayerOrException() {
        if (player == null) throw new IllegalStateException("A player is required to run this command here");
        return player;
    }
}
