package com.lanlanex.mod;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import com.lanlanex.mod.block.EnergyCapacitorBlock;
import com.lanlanex.mod.block.ModBlocks;
import com.lanlanex.mod.feature.PhysicalItemDisplayStorage;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInLoader;

/**
 * A run from the start: the mod loaded by the stand-in loader (with its client), a fresh server
 * with one level, and a player who is also the client's player.
 */
public final class TestWorld {
    private static final EntityType<LivingEntity> ZOMBIE = new EntityType<>("zombie", null, 0.6F, 1.95F);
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

    public BlockPos place(Block block, int x, int y, int z) {
        BlockPos pos = new BlockPos(x, y, z);
        level.setBlock(pos, block.defaultBlockState(), 3);
        return pos;
    }

    /** A click on the top of the block. */
    public static BlockHitResult hit(BlockPos pos) {
        return new BlockHitResult(new Vec3(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5), Direction.UP, pos, false);
    }

    /** The player uses the block with an empty hand. */
    public void use(BlockPos pos) {
        level.getBlockState(pos).useWithoutItem(level, player, hit(pos));
    }

    /** Force-field blocks within r of the centre, in each axis. */
    public Set<BlockPos> fieldBlocks(BlockPos center, int r) {
        Set<BlockPos> found = new HashSet<>();
        for (int x = -r; x <= r; x++) for (int y = -r; y <= r; y++) for (int z = -r; z <= r; z++)
            if (ModBlocks.isAnyForceField(level.getBlockState(center.offset(x, y, z)).getBlock())) found.add(center.offset(x, y, z));
        return found;
    }

    /** A battery or other item stored in a capacitor slot, as its menu stores it. */
    public void store(BlockPos capacitor, int slot, ItemStack stack) {
        PhysicalItemDisplayStorage.spawn(level, capacitor, stack, EnergyCapacitorBlock.tag(capacitor, slot), 0.3, 0.4, 0.5, 0.34F);
    }

    public Component lastMessage() {
        return player.messages.get(player.messages.size() - 1);
    }

    public LivingEntity mob(double x, double y, double z) {
        LivingEntity mob = new LivingEntity(ZOMBIE, level);
        mob.setPos(x, y, z);
        level.addFreshEntity(mob);
        return mob;
    }
}
