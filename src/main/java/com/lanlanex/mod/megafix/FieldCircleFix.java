/*
 * Damages the force-field blocks in a small disc facing along a normal vector, falling back to the
 * center block alone on any throwable.
 */
package com.lanlanex.mod.megafix;

public final class FieldCircleFix {
    private static final double RADIUS_SQ=5.25;private FieldCircleFix(){}
    /**
     * The disc lies in the plane across the normal's largest axis, with ties going to x and then
     * y. u²+v² ≤ 5.25 keeps 21 of the 25 offsets, dropping only the four (±2,±2) corners. For
     * example, a normal of (0,1,0) gives a horizontal disc.
     */
    public static void damageFieldCircle(Object level,Object center,int amount,double nx,double ny,double nz){try{int cx=intCall(center,"getX"),cy=intCall(center,"getY"),cz=intCall(center,"getZ");double ax=Math.abs(nx),ay=Math.abs(ny),az=Math.abs(nz);Class<?>sf=R.c("com.lanlanex.mod.feature.SectionalFieldManager"),mb=R.c("com.lanlanex.mod.block.ModBlocks");for(int u=-2;u<=2;u++)for(int v=-2;v<=2;v++){if(u*u+v*v>RADIUS_SQ)continue;int x=cx,y=cy,z=cz;if(ax>=ay&&ax>=az){y+=u;z+=v;}else if(ay>=ax&&ay>=az){x+=u;z+=v;}else{x+=u;y+=v;}Object p=R.construct("net.minecraft.core.BlockPos",x,y,z);Object b=R.call(R.call(level,"getBlockState",p),"getBlock");if(Boolean.TRUE.equals(R.call(mb,"isAnyForceField",b)))R.callVoid(sf,"damageAt",level,p,amount);}}catch(Throwable ignored){try{R.callVoid(R.c("com.lanlanex.mod.feature.SectionalFieldManager"),"damageAt",level,center,amount);}catch(Throwable ignored2){}}}
    private static int intCall(Object o,String m){return R.call(o,m) instanceof Number n?n.intValue():0;}
}
