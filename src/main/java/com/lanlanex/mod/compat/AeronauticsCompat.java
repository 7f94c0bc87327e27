/*
 * Finds the blocks of a connected structure around a position and the open space around it.
 * collectShip picks a seed with findSeed, then floods outward through face-adjacent blocks that
 * are neither air nor a force field, giving the ship set. floodOutside takes that set and a
 * bounding box and floods air and force-field cells inward from the box's six faces. Any box cell
 * left unreached is therefore walled off from every face by ship blocks. Field positions come
 * straight from ShipCompatFix.
 */
package com.lanlanex.mod.compat;

import com.lanlanex.mod.block.ModBlocks;
import com.lanlanex.mod.blockentity.EnergyFieldBlockEntity;
import com.lanlanex.mod.megafix.ShipCompatFix;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public final class AeronauticsCompat {
    /**
     * Caps the flood at roughly this many blocks: the loop stops once the set reaches the cap,
     * though one expansion step can add up to five more.
     */
    private static final int MAX_SHIP_BLOCKS = 24000;
    /**
     * Neighbours further than this from start on any single axis are skipped, so the ship lies
     * within a 321-block cube centred on start.
     */
    private static final int MAX_AXIS_DISTANCE = 160;
    /**
     * Six face-neighbour offsets; diagonals are not connected.
     */
    private static final int[][] DIRS = {{1,0,0},{-1,0,0},{0,1,0},{0,-1,0},{0,0,1},{0,0,-1}};
    private AeronauticsCompat(){}

    public static boolean isAeronauticsLoaded(){ return true; }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static List<BlockPos> getAeronauticsFieldPositions(EnergyFieldBlockEntity be){
        // The raw List cast lets the result of ShipCompatFix.positions be returned as
        // List<BlockPos> without a checked conversion.
        return (List<BlockPos>) (List) ShipCompatFix.positions(be);
    }
    private static Set<BlockPos> collectShip(Level level, BlockPos start){
        // An empty set is returned when no ship block lies within four blocks of start on each
        // axis.
        BlockPos seed=findSeed(level,start); Set<BlockPos> set=new HashSet<>(); if(seed==null) return set;
        ArrayDeque<BlockPos> q=new ArrayDeque<>(); set.add(seed); q.add(seed);
        // Breadth-first: positions are queued at the tail and taken from the head, and a position
        // enters the set before it is queued, so none is queued twice.
        while(!q.isEmpty() && set.size()<MAX_SHIP_BLOCKS){
            BlockPos p=q.removeFirst();
            for(int[] d:DIRS){ BlockPos n=new BlockPos(p.getX()+d[0],p.getY()+d[1],p.getZ()+d[2]); if(set.contains(n)) continue; if(Math.abs(n.getX()-start.getX())>MAX_AXIS_DISTANCE||Math.abs(n.getY()-start.getY())>MAX_AXIS_DISTANCE||Math.abs(n.getZ()-start.getZ())>MAX_AXIS_DISTANCE) continue; if(isShipBlock(level.getBlockState(n))){set.add(n);q.addLast(n);} }
        }
        return set;
    }
    /**
     * Start itself is checked first, then cubes of half-size 1 to 4; the first ship block in x, y,
     * z loop order wins. Each larger cube rescans the smaller ones.
     */
    private static BlockPos findSeed(Level level, BlockPos start){ if(isShipBlock(level.getBlockState(start))) return new BlockPos(start.getX(),start.getY(),start.getZ()); for(int r=1;r<=4;r++) for(int x=-r;x<=r;x++) for(int y=-r;y<=r;y++) for(int z=-r;z<=r;z++){ BlockPos p=new BlockPos(start.getX()+x,start.getY()+y,start.getZ()+z); if(isShipBlock(level.getBlockState(p))) return p;} return null; }
    /**
     * Any non-air block counts, force-field blocks excepted.
     */
    private static boolean isShipBlock(BlockState s){ return !s.isAir() && !ModBlocks.isAnyForceField(s.getBlock()); }

    // Flood-fills the air reachable from the faces of the bounding box; null when the box is too large.
    private static Set<BlockPos> floodOutside(Level level, Set<BlockPos> ship, int x1,int y1,int z1,int x2,int y2,int z2){ long vol=(long)(x2-x1+1)*(y2-y1+1)*(z2-z1+1); if(vol>600_000L) return null; Set<BlockPos> out=new HashSet<>(); ArrayDeque<BlockPos> q=new ArrayDeque<>(); for(int x=x1;x<=x2;x++) for(int y=y1;y<=y2;y++){ addAir(level,ship,out,q,new BlockPos(x,y,z1)); addAir(level,ship,out,q,new BlockPos(x,y,z2)); } for(int x=x1;x<=x2;x++) for(int z=z1;z<=z2;z++){ addAir(level,ship,out,q,new BlockPos(x,y1,z)); addAir(level,ship,out,q,new BlockPos(x,y2,z)); } for(int y=y1;y<=y2;y++) for(int z=z1;z<=z2;z++){ addAir(level,ship,out,q,new BlockPos(x1,y,z)); addAir(level,ship,out,q,new BlockPos(x2,y,z)); }
        // Neighbours outside the box are skipped, so the flood never leaves it. A 100 by 60 by 100
        // box has a volume of exactly 600,000 and is still accepted.
        while(!q.isEmpty()){ BlockPos p=q.removeFirst(); for(int[] d:DIRS){ int nx=p.getX()+d[0],ny=p.getY()+d[1],nz=p.getZ()+d[2]; if(nx<x1||nx>x2||ny<y1||ny>y2||nz<z1||nz>z2) continue; addAir(level,ship,out,q,new BlockPos(nx,ny,nz)); } }
        return out;
    }
    /**
     * The ship and already-seen checks come before the world lookup, so each position is queued at
     * most once.
     */
    private static void addAir(Level level,Set<BlockPos> ship,Set<BlockPos> out,ArrayDeque<BlockPos> q,BlockPos p){ if(ship.contains(p)||out.contains(p)) return; BlockState s=level.getBlockState(p); if(s.isAir()||ModBlocks.isAnyForceField(s.getBlock())){out.add(p);q.addLast(p);} }
    private static boolean isNotInSet(Set<BlockPos> set,BlockPos p){return !set.contains(p);}
}
