package com.lanlanex.mod;

import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.loading.StandInLoader;

/**
 * A run from the start: the mod loaded by the stand-in loader (with its client), a fresh server
 * with one level, and a player who is also the client's player.
 */
public final class TestWorld {
    public final MinecraftServer server;
    public final ServerLevel level;
    public final ServerPlayer player;

    public TestWorld() {
        StandInLoader.load(EnergyFieldMod.class, true);
        server = new MinecraftServer();
        level = server.overworld();
        player = player("Steve", 0.5, 64, 0.5);
        Minecraft.getInstance().player = player;
        Minecraft.getInstance().level = new ClientLevel(level);
        Minecraft.getInstance().screen = null;
    }

    public ServerPlayer player(String name, double x, double y, double z) {
        ServerPlayer p = new ServerPlayer(server, level, new GameProfile(UUID.randomUUID(), name));
        p.setPos(x, y, z);
        server.getPlayerList().placeNewPlayer(p);
        return p;
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) server.tick();
    }
}
