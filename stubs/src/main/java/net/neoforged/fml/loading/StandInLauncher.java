// Stand-in for the game's launcher (not the real game): the example start. It loads the mod, starts a server with one level and one player, runs a few ticks and prints the registered energyfield: ids.
package net.neoforged.fml.loading;

import java.util.UUID;

import com.lanlanex.mod.EnergyFieldMod;
import com.mojang.authlib.GameProfile;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class StandInLauncher {
    private StandInLauncher() {
    }

    public static void main(String[] args) {
        StandInLoader.load(EnergyFieldMod.class, false);
        MinecraftServer server = new MinecraftServer();
        ServerPlayer player = new ServerPlayer(server, server.overworld(), new GameProfile(UUID.randomUUID(), "Steve"));
        server.getPlayerList().placeNewPlayer(player);
        for (int i = 0; i < 20; i++) server.tick();
        System.out.println("ticks: " + server.overworld().getGameTime() + ", players: " + server.getPlayerList().getPlayers().size());
        print("block", BuiltInRegistries.BLOCK.keySet());
        print("item", BuiltInRegistries.ITEM.keySet());
        print("block_entity_type", BuiltInRegistries.BLOCK_ENTITY_TYPE.keySet());
        print("menu", BuiltInRegistries.MENU.keySet());
        print("creative_mode_tab", BuiltInRegistries.CREATIVE_MODE_TAB.keySet());
    }

    private static void print(String registry, Iterable<?> keys) {
        for (Object key : keys) {
            if (key.toString().startsWith(EnergyFieldMod.MODID + ":")) System.out.println(registry + " " + key);
        }
    }
}
