/*
 * Keeps a per-level registry of capacitor positions, with no duplicates, and hands battery search,
 * effective energy and emergency pulses to `EnergyGridFix`. It treats the three energy fluid
 * buckets as batteries with fixed energy values. It also hands item stacks to players or drops
 * them into the world, using reflection to reach the inventory and to build item entities.
 */
package com.lanlanex.mod.feature;

import com.lanlanex.mod.block.ModBlocks;
import com.lanlanex.mod.megafix.EnergyGridFix;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

public final class EnergyNetworkManager {
    private static final int[][] DIRS = {{1,0,0},{-1,0,0},{0,1,0},{0,-1,0},{0,0,1},{0,0,-1}};
    private static final int MAX_NODES = 1024;
    /**
     * Entries match on level identity (`==`) plus block coordinates. It is read and changed only
     * inside synchronized methods.
     */
    private static final List<CapacitorRef> CAPACITORS = new ArrayList<>();

    /**
     * A battery result handed back by `findBattery`.
     */
    public record NetworkBattery(Entity entity, ItemStack stack, int energy, boolean transformer) {}

    private EnergyNetworkManager() {}

    public static synchronized void registerCapacitor(ServerLevel level, BlockPos pos) {
        // Registering a position that is already present does nothing. The stored position is made
        // immutable, so later changes to a mutable `BlockPos` from the caller cannot move the
        // entry.
        for (CapacitorRef ref : CAPACITORS) if (ref.level() == level && samePos(ref.pos(), pos)) return;
        CAPACITORS.add(new CapacitorRef(level, pos.immutable()));
    }

    public static synchronized void unregisterCapacitor(ServerLevel level, BlockPos pos) {
        Iterator<CapacitorRef> it = CAPACITORS.iterator();
        while (it.hasNext()) {
            CapacitorRef ref = it.next();
            // Removes every matching entry, not just the first one.
            if (ref.level() == level && samePos(ref.pos(), pos)) it.remove();
        }
    }

    /**
     * Holds the class lock while `EnergyGridFix` runs, so this call cannot interleave with
     * capacitor registration or removal.
     */
    public static synchronized boolean consumeEmergencyPulse(ServerLevel level, BlockPos pos) {
        return EnergyGridFix.consumeEmergencyPulse(level, pos);
    }

    private static boolean hasTransformerNear(ServerLevel level, BlockPos pos, int radius) {
        for (int x=-radius;x<=radius;x++) for(int y=-radius;y<=radius;y++) for(int z=-radius;z<=radius;z++) if(level.getBlockState(pos.offset(x,y,z)).getBlock()==FeatureRegistry.ENERGY_TRANSFORMER) return true;
        return false;
    }

    /**
     * Compares coordinates only, so a mutable and an immutable `BlockPos` at the same spot match.
     */
    private static boolean samePos(BlockPos a, BlockPos b) { return a.getX()==b.getX() && a.getY()==b.getY() && a.getZ()==b.getZ(); }
    public static boolean isBattery(ItemStack stack) { if(stack==null || stack.isEmpty()) return false; return stack.is(ModBlocks.ENERGY_FLUID_LOW_BUCKET.get()) || stack.is(ModBlocks.ENERGY_FLUID_MED_BUCKET.get()) || stack.is(ModBlocks.ENERGY_FLUID_HIGH_BUCKET.get()); }
    /**
     * The values use integer arithmetic: low gives 50*1000/16 = 3125, medium 9375 and high 31250.
     * Any stack that is not one of these buckets gives 0.
     */
    public static int batteryEnergy(ItemStack stack) { if(stack==null || stack.isEmpty()) return 0; if(stack.is(ModBlocks.ENERGY_FLUID_LOW_BUCKET.get())) return 50*1000/16; if(stack.is(ModBlocks.ENERGY_FLUID_MED_BUCKET.get())) return 150*1000/16; if(stack.is(ModBlocks.ENERGY_FLUID_HIGH_BUCKET.get())) return 500*1000/16; return 0; }

    public static NetworkBattery findBattery(ServerLevel level, BlockPos source) {
        // Casts whatever `EnergyGridFix.findBattery` returns to `NetworkBattery`; a null result
        // passes through as null.
        return (NetworkBattery) EnergyGridFix.findBattery(level, source);
    }

    private static boolean isConnector(Block b) {
        return EnergyGridFix.isConnectorBlock(b);
    }

    public static int effectiveEnergy(NetworkBattery b) {
        return EnergyGridFix.effectiveEnergy(b);
    }

    /**
     * The stack is copied before it goes to the inventory or a drop, so the caller's stack is not
     * changed. If the add returns false or its reflective call fails, what the inventory did not
     * take drops at the player's block.
     */
    public static void giveOrDrop(ServerLevel level, Player player, ItemStack stack) { if(stack==null||stack.isEmpty())return; ItemStack copy=stack.copy(); if(!addToInventory(player,copy)) drop(level,BlockPos.containing(player.getX(),player.getY(),player.getZ()),copy); }
    /**
     * Spawns a copy of the stack at the horizontal centre of the block, 0.8 above its base. If the
     * reflective constructor yields no entity, nothing is added to the level.
     */
    public static void drop(ServerLevel level, BlockPos pos, ItemStack stack) { if(stack==null||stack.isEmpty())return; Entity e=newItemEntity(level,pos.getX()+0.5D,pos.getY()+0.8D,pos.getZ()+0.5D,stack.copy()); if(e!=null) level.addFreshEntity(e); }
    // Calls Inventory.add(ItemStack) reflectively.
    private static boolean addToInventory(Player player, ItemStack stack) { try { Object inv=player.getInventory(); for(Method m:inv.getClass().getMethods()) if(m.getName().equals("add") && m.getParameterCount()==1 && m.getParameterTypes()[0]==ItemStack.class) return m.invoke(inv, stack) instanceof Boolean b && b; } catch (Throwable ignored) {} return false; }
    // Builds an ItemEntity(Level, x, y, z, ItemStack) reflectively.
    private static Entity newItemEntity(ServerLevel level,double x,double y,double z,ItemStack stack) { try { Class<?> c=Class.forName("net.minecraft.world.entity.item.ItemEntity"); for(Constructor<?> ctor:c.getConstructors()){ Class<?>[] p=ctor.getParameterTypes(); if(p.length==5 && p[0].getName().equals("net.minecraft.world.level.Level") && p[1]==double.class && p[2]==double.class && p[3]==double.class && p[4]==ItemStack.class) { Object o=ctor.newInstance(level,x,y,z,stack); if(o instanceof Entity e) return e; } } } catch(Throwable ignored) {} return null; }
    private static String key(BlockPos p) { return p.getX()+":"+p.getY()+":"+p.getZ(); }
    private record CapacitorRef(ServerLevel level, BlockPos pos) {}
}
