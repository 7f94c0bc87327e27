/*
 * Converts one item from a generator's slot 0 into stored energy, capped at 72,000.
 */
package com.lanlanex.mod.megafix;

public final class FieldGeneratorFix {
    private static final int CAP=72_000;private FieldGeneratorFix(){}
    /**
     * Nothing happens unless the item's full value fits. With 70,000 stored and an item worth
     * 4,000, only 2,000 fits, so the item stays.
     */
    public static void fill(Object g){try{Object h=R.field(g,"itemHandler"),s=R.call(h,"getStackInSlot",0);if(s==null||R.b(s,"isEmpty"))return;int add=R.call(g,"getEnergyValue",s) instanceof Number n?n.intValue():0,cur=intField(g,"energyStored");if(add<=0||cur>=CAP||CAP-cur<add)return;R.setField(g,cur+add,"energyStored");R.callVoid(s,"shrink",1);if(R.b(s,"isEmpty"))R.callVoid(h,"setStackInSlot",0,R.statField("net.minecraft.world.item.ItemStack","EMPTY"));else R.callVoid(h,"setStackInSlot",0,s);R.callVoid(g,"setChanged");Object l=R.call(g,"getLevel"),p=R.call(g,"getBlockPos"),st=R.call(g,"getBlockState");if(l!=null&&p!=null&&st!=null)R.callVoid(l,"sendBlockUpdated",p,st,st,2);}catch(Throwable ignored){}}
    private static int intField(Object o,String n){return R.field(o,n) instanceof Number x?x.intValue():0;}
}
