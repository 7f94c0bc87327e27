/*
 * Turns an explosion event into a damageExplosion call on SectionalFieldManager with a center and
 * a radius. Both values come from the explosion's own accessors when it has them, or else are
 * estimated from the affected blocks. Only server levels are handled, and any throwable is
 * swallowed.
 */
package com.lanlanex.mod.megafix;

import java.lang.reflect.Method;
import java.util.List;

public final class ExplosionFix {
    private ExplosionFix() {}
    public static void handle(Object wrapper) { try {
        Object level = R.call(wrapper, "getLevel"); if (level == null || !level.getClass().getName().equals("net.minecraft.server.level.ServerLevel")) return;
        Object explosion = R.call(wrapper, "getExplosion");
        Object raw = R.call(wrapper, "getAffectedBlocks");
        List<?> affected = raw instanceof List<?> l ? l : List.of();
        Object center = center(explosion, affected); if (center == null) return;
        double radius = radius(explosion, affected);
        R.callVoid(R.c("com.lanlanex.mod.feature.SectionalFieldManager"), "damageExplosion", level, center, radius);
    } catch (Throwable ignored) {} }
    /**
     * The first public no-argument method whose name contains "center" or "position" and which
     * returns a Vec3 wins, in whatever order getMethods reports. Otherwise the result is the mean
     * of the BlockPos block centers, or null if there are none.
     */
    private static Object center(Object explosion, List<?> affected) { if (explosion != null) for (Method m : explosion.getClass().getMethods()) { try { String n=m.getName().toLowerCase(); if (m.getParameterCount()==0 && (n.contains("center")||n.contains("position"))) { Object v=m.invoke(explosion); if (v!=null&&v.getClass().getName().equals("net.minecraft.world.phys.Vec3")) return v; } } catch(Throwable ignored){} } if (affected.isEmpty()) return null; double x=0,y=0,z=0; int n=0; for (Object p:affected) if (p!=null&&p.getClass().getName().equals("net.minecraft.core.BlockPos")) { x+=R.i(p,"getX")+0.5;y+=R.i(p,"getY")+0.5;z+=R.i(p,"getZ")+0.5;n++; } return n==0 ? null : R.construct("net.minecraft.world.phys.Vec3", x/n,y/n,z/n); }
    /**
     * A reported radius is raised to at least 1.0. Otherwise the estimate is cbrt of the block
     * count times 1.35, with a minimum of 2.0: 64 blocks give 5.4, and none gives 2.0.
     */
    private static double radius(Object explosion, List<?> affected) { if (explosion != null) for (Method m : explosion.getClass().getMethods()) { try { if (m.getParameterCount()==0 && m.getName().toLowerCase().contains("radius")) { Object v=m.invoke(explosion); if (v instanceof Number n) return Math.max(1.0,n.doubleValue()); } } catch(Throwable ignored){} } return Math.max(2.0, Math.cbrt(Math.max(1,affected.size()))*1.35); }
}
