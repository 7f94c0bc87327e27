/*
 * Disables energy field generators inside a sphere and tears down the force-field blocks and
 * tracked field sections around them. fire scans the loaded chunks around a center block, removes
 * each in-range generator's own field blocks that lie inside the sphere, and then deactivates that
 * generator. breakTrackedSections then breaks the matching sections held in
 * SectionalFieldManager's static SECTIONS map. Every distance test goes through inside, which
 * measures between block centers.
 */
package com.lanlanex.mod.megafix;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class EMPFix {
    private EMPFix() {}
    /**
     * Returns the number of field blocks removed plus the number of generators deactivated. A null
     * level or center, or any throwable, yields 0. chunks is a chunk radius, so 1 scans a 3 by 3
     * chunk area.
     */
    public static int fire(Object level, Object center, double radius, int chunks) { try {
        if (level == null || center == null) return 0;
        double x=R.i(center,"getX")+0.5,y=R.i(center,"getY")+0.5,z=R.i(center,"getZ")+0.5;
        // Shifting the floored coordinate right by 4 gives its chunk index, negatives included: x
        // = -0.5 floors to -1, and -1 >> 4 stays -1.
        double r2=radius*radius; int cx=(int)Math.floor(x)>>4,cz=(int)Math.floor(z)>>4,changed=0;
        Object cs=R.call(level,"getChunkSource"); Class<?> be=R.c("com.lanlanex.mod.blockentity.EnergyFieldBlockEntity");
        Set<Object> visited=Collections.newSetFromMap(new IdentityHashMap<>());
        // The loop walks a snapshot of the values, not the live map, and the identity set skips a
        // generator that has already been handled.
        for(int ix=cx-chunks;ix<=cx+chunks;ix++)for(int iz=cz-chunks;iz<=cz+chunks;iz++){Object chunk=R.call(cs,"getChunkNow",ix,iz);if(chunk==null)continue;Object raw=R.call(chunk,"getBlockEntities");if(!(raw instanceof Map<?,?> m))continue;for(Object t:new ArrayList<>(m.values())){if(t==null||!be.isInstance(t)||!visited.add(t))continue;Object p=R.call(t,"getBlockPos");if(inside(p,x,y,z,r2)){changed+=removeGeneratorField(level,t,x,y,z,r2);R.callVoid(t,"deactivate",level);R.setField(t,false,"isActive");R.callVoid(t,"setChanged");changed++;}}}
        breakTrackedSections(level,x,y,z,r2); return changed;
    } catch(Throwable ignored){return 0;} }
    /**
     * Positions from the three collections are merged in order with duplicates dropped. Only those
     * inside the sphere whose current block is a force field are removed, and the method returns
     * how many were removed.
     */
    private static int removeGeneratorField(Object level,Object generator,double x,double y,double z,double r2){int n=0;java.util.LinkedHashSet<Object> ps=new java.util.LinkedHashSet<>();collect(ps,R.field(generator,"persistedFieldBlocks"));collect(ps,R.field(generator,"currentFieldBlocks"));collect(ps,R.field(generator,"targetPositions"));Class<?>mb=R.c("com.lanlanex.mod.block.ModBlocks");for(Object p:ps)if(inside(p,x,y,z,r2)){Object b=R.call(R.call(level,"getBlockState",p),"getBlock");if(Boolean.TRUE.equals(R.call(mb,"isAnyForceField",b))){R.callVoid(level,"removeBlock",p,false);n++;}}return n;}
    /**
     * A section is broken only if its level is this same object and its origin lies inside the
     * sphere, using the first declared three-argument breakSection.
     */
    private static void breakTrackedSections(Object level,double x,double y,double z,double r2){try{Class<?>m=R.c("com.lanlanex.mod.feature.SectionalFieldManager");Object raw=R.field(m,"SECTIONS");if(!(raw instanceof Map<?,?> s))return;Method b=null;for(Method mm:m.getDeclaredMethods()){if(mm.getName().equals("breakSection")&&mm.getParameterCount()==3){b=mm;break;}}if(b==null)return;b.setAccessible(true);for(Map.Entry<?,?> e:new ArrayList<>(s.entrySet())){Object sec=e.getValue();Object l=R.field(sec,"level");Object o=R.field(sec,"origin");if(l==level&&inside(o,x,y,z,r2))b.invoke(null,String.valueOf(e.getKey()),sec,100*60);}}catch(Throwable ignored){}}
    private static void collect(Set<Object> out,Object raw){if(raw instanceof Iterable<?> it)for(Object o:it)if(o!=null)out.add(o);}
    /**
     * Example: center block (0,64,0) becomes (0.5,64.5,0.5); block (3,64,4) gives 9+0+16 = 25, so
     * it is inside once r2 is at least 25.
     */
    private static boolean inside(Object p,double x,double y,double z,double r2){if(p==null)return false;double dx=R.i(p,"getX")+0.5-x,dy=R.i(p,"getY")+0.5-y,dz=R.i(p,"getZ")+0.5-z;return dx*dx+dy*dy+dz*dz<=r2;}
}
