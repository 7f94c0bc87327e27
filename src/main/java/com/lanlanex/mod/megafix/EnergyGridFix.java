/*
 * Finds and spends batteries stored in energy capacitors by walking a block network outward from a
 * position. findBattery runs a breadth-first search through cables, relays and transformers and
 * carries the mode of the last transformer passed. At the first capacitor or coal generator not
 * suppressed by EMPManager, firstBattery takes a charged slot and records that mode in
 * BATTERY_PATH. effectiveEnergy scales a battery's energy by that mode. feedGenerator, status and
 * consumeEmergencyPulse build on the search, and any battery they use is removed whole by
 * consumeBattery.
 */
package com.lanlanex.mod.megafix;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public final class EnergyGridFix {
    private static final int[][] DIRS = {{1,0,0},{-1,0,0},{0,1,0},{0,-1,0},{0,0,1},{0,0,-1}};
    /**
     * MAX_NODES caps dequeued nodes, duplicates included, per search. MAX_FEED is the ceiling for
     * a generator's stored energy.
     */
    private static final int MAX_NODES = 4096; private static final int MAX_FEED = 72000;
    /**
     * Modes are keyed by dimension location plus x:y:z, so identical coordinates in different
     * dimensions keep separate modes.
     */
    private static final Map<String,Integer> RELAY_MODE=new ConcurrentHashMap<>(), TRANSFORMER_MODE=new ConcurrentHashMap<>();
    /**
     * Keys are held weakly, so a battery's path mode lives only as long as the battery object is
     * referenced elsewhere.
     */
    private static final Map<Object,Integer> BATTERY_PATH=Collections.synchronizedMap(new WeakHashMap<>());
    private EnergyGridFix() {}
    /**
     * Cycles 0, 1, 2 and back to 0; an unset position counts as 0, so its first cycle stores 1.
     */
    public static void cycleRelay(Object l,Object p){String k=key(l,p);RELAY_MODE.put(k,(RELAY_MODE.getOrDefault(k,0)+1)%3);} 
    public static void cycleTransformer(Object l,Object p){String k=key(l,p);TRANSFORMER_MODE.put(k,(TRANSFORMER_MODE.getOrDefault(k,0)+1)%3);} 
    public static int relayMode(Object l,Object p){return RELAY_MODE.getOrDefault(key(l,p),0);} 
    public static int transformerMode(Object l,Object p){return TRANSFORMER_MODE.getOrDefault(key(l,p),0);} 
    public static String relayLabel(int m){return switch(m){case 1->""; case 2->""; default->"";};}
    public static String transformerLabel(int m){return switch(m){case 1->""; case 2->""; default->"";};}
    /**
     * Mode 1 always passes and mode 2 never does. Mode 0 passes only while the relay receives no
     * redstone signal from a neighbor.
     */
    public static boolean relayPasses(Object l,Object p){int m=relayMode(l,p);if(m==1)return true;if(m==2)return false;return !Boolean.TRUE.equals(R.call(l,"hasNeighborSignal",p));}

    /**
     * Seeds the queue with the six neighbors of the origin at mode -1, meaning no transformer has
     * been passed. Positions are deduplicated by coordinate string. Blocks that are not cables,
     * relays or transformers end their branch. The first source that yields a charged slot wins,
     * and a coal generator found on the way is tracked even when it is suppressed.
     */
    public static Object findBattery(Object level,Object origin){try{if(level==null||origin==null)return null;ArrayDeque<Node> q=new ArrayDeque<>();for(int[] d:DIRS)q.add(new Node(pos(origin,d[0],d[1],d[2]),-1));Set<String> seen=new HashSet<>();int steps=0;while(!q.isEmpty()&&steps++<MAX_NODES){Node n=q.removeFirst();if(!seen.add(posKey(n.pos)))continue;Object state=R.call(level,"getBlockState",n.pos),block=R.call(state,"getBlock");if(block==null)continue;if(isSource(block)){if(block==feature("COAL_GENERATOR"))CoalGeneratorFix.track(level,n.pos);if(suppressed(level,n.pos))continue;Object b=firstBattery(level,n.pos,n.transformerMode);if(b!=null)return b;continue;}int mode=n.transformerMode;boolean pass=false;if(isCable(block))pass=true;else if(isRelay(block))pass=relayPasses(level,n.pos);else if(isTransformer(block)){pass=true;mode=transformerMode(level,n.pos);}if(pass)for(int[] d:DIRS)q.addLast(new Node(pos(n.pos,d[0],d[1],d[2]),mode));}
 return null;}catch(Throwable ignored){return null;}}
    /**
     * Checks the four capacitor slots in order and wraps the first one with positive energy. A
     * transformer flag is set when mode is at least 0, and the mode is recorded in BATTERY_PATH.
     */
    private static Object firstBattery(Object level,Object pos,int mode){for(int s=0;s<4;s++){String tag=String.valueOf(R.call(R.c("com.lanlanex.mod.block.EnergyCapacitorBlock"),"tag",pos,s));Object d=R.call(R.c("com.lanlanex.mod.feature.PhysicalItemDisplayStorage"),"find",level,pos,tag);Object item=R.call(R.c("com.lanlanex.mod.feature.PhysicalItemDisplayStorage"),"item",d);int e=R.call(R.c("com.lanlanex.mod.feature.EnergyNetworkManager"),"batteryEnergy",item) instanceof Number n?n.intValue():0;if(e>0){Object b=R.construct("com.lanlanex.mod.feature.EnergyNetworkManager$NetworkBattery",d,item,e,mode>=0);if(b!=null){BATTERY_PATH.put(b,mode);return b;}}}return null;}
    /**
     * Multipliers are 1.25 for mode 0, 2.0 for mode 1, 1.1 for mode 2 and 1.0 otherwise, capped at
     * 10,000. For example, 4,000 at mode 1 gives 8,000, and 9,000 at mode 1 is capped at 10,000.
     * Without a recorded path, a transformer battery counts as mode 0.
     */
    public static int effectiveEnergy(Object b){if(b==null)return 0;int e=R.call(b,"energy") instanceof Number n?n.intValue():0,m=BATTERY_PATH.getOrDefault(b,Boolean.TRUE.equals(R.call(b,"transformer"))?0:-1);double f=switch(m){case 0->1.25;case 1->2.0;case 2->1.1;default->1.0;};return Math.min(10_000,(int)Math.round(e*f));}
    /**
     * Succeeds only when the battery was reached through a transformer and scales to at least
     * 1,250, then spends it whole.
     */
    public static boolean consumeEmergencyPulse(Object level,Object pos){Object b=findBattery(level,pos);if(b==null)return false;int mode=BATTERY_PATH.getOrDefault(b,-1);if(mode<0||effectiveEnergy(b)<1_250)return false;consumeBattery(level,b);return true;}
    // Each generator is only fed on the tick slot derived from its position.
    public static void feedGenerator(Object level,Object pos,Object gen){try{if(level==null||pos==null||gen==null||!level.getClass().getName().equals("net.minecraft.server.level.ServerLevel"))return;if(suppressed(level,pos))return;long time=R.call(level,"getGameTime") instanceof Number n?n.longValue():0;if((time&15)!=(R.i(pos,"getX")*31+R.i(pos,"getZ")*17&15))return;int current=R.field(gen,"energyStored") instanceof Number n?n.intValue():0;if(current>=MAX_FEED)return;Object b=findBattery(level,pos);if(b==null)return;int grid=effectiveEnergy(b),accepted=Math.min(grid,MAX_FEED-current);if(accepted<=0||MAX_FEED-current<grid)return;R.setField(gen,current+accepted,"energyStored");R.callVoid(gen,"setChanged");consumeBattery(level,b);Object state=R.call(level,"getBlockState",pos);R.callVoid(level,"sendBlockUpdated",pos,state,state,2);}catch(Throwable ignored){}}
    /**
     * Discards the battery's entity and then drops one bucket at its former position. The entity's
     * position is read before discarding.
     */
    public static void consumeBattery(Object level,Object b){try{if(b==null)return;Object entity=R.call(b,"entity");if(entity==null)return;Object pos=R.call(entity,"blockPosition");R.callVoid(R.c("com.lanlanex.mod.feature.PhysicalItemDisplayStorage"),"discard",entity);Object bucket=R.statField("net.minecraft.world.item.Items","BUCKET"),stack=R.construct("net.minecraft.world.item.ItemStack",bucket);if(stack!=null&&pos!=null)R.callVoid(R.c("com.lanlanex.mod.feature.EnergyNetworkManager"),"drop",level,pos,stack);}catch(Throwable ignored){}}
    public static String status(Object l,Object p){Object b=findBattery(l,p);if(b==null)return "";int m=BATTERY_PATH.getOrDefault(b,-1);return ""+effectiveEnergy(b)+""+(m<0?"":transformerLabel(m))+""; }
    /**
     * Sums the battery energy of all four slots; a slot whose value is not a number adds nothing.
     */
    public static int capacitorEnergy(Object l,Object p){int t=0;for(int s=0;s<4;s++){Object d=R.call(R.c("com.lanlanex.mod.feature.PhysicalItemDisplayStorage"),"find",l,p,String.valueOf(R.call(R.c("com.lanlanex.mod.block.EnergyCapacitorBlock"),"tag",p,s)));Object i=R.call(R.c("com.lanlanex.mod.feature.PhysicalItemDisplayStorage"),"item",d);if(R.call(R.c("com.lanlanex.mod.feature.EnergyNetworkManager"),"batteryEnergy",i) instanceof Number n)t+=n.intValue();}return t;}
    public static boolean isConnectorBlock(Object b){return isCable(b)||isRelay(b)||isTransformer(b);}private static boolean isSource(Object b){return b==feature("ENERGY_CAPACITOR")||b==feature("COAL_GENERATOR");}private static boolean isCable(Object b){return b==feature("ENERGY_CABLE");}private static boolean isRelay(Object b){return b==feature("ENERGY_RELAY");}private static boolean isTransformer(Object b){return b==feature("ENERGY_TRANSFORMER");}private static Object feature(String n){return R.statField("com.lanlanex.mod.feature.FeatureRegistry",n);}
    private static boolean suppressed(Object l,Object p){return Boolean.TRUE.equals(R.call(R.c("com.lanlanex.mod.feature.EMPManager"),"isSuppressed",l,p));}
    /**
     * Node pairs a position with the transformer mode that was in force when the search reached
     * it.
     */
    private static Object pos(Object p,int x,int y,int z){return R.construct("net.minecraft.core.BlockPos",R.i(p,"getX")+x,R.i(p,"getY")+y,R.i(p,"getZ")+z);}private static String posKey(Object p){return R.i(p,"getX")+":"+R.i(p,"getY")+":"+R.i(p,"getZ");}private static String key(Object l,Object p){return String.valueOf(R.call(R.call(l,"dimension"),"location"))+":"+posKey(p);}private record Node(Object pos,int transformerMode){}
}
