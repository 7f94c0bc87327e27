/*
 * Reacts to game events on the server that touch force fields. When a projectile hits a force
 * field block, its runtime class name is mapped to a damage value, which `SectionalFieldManager`
 * applies at the hit position. Explosion detonations are passed straight to `ExplosionFix`.
 */
package com.lanlanex.mod.feature;

import com.lanlanex.mod.block.ModBlocks;
import com.lanlanex.mod.megafix.ExplosionFix;

import java.lang.reflect.Method;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;

@EventBusSubscriber(modid = "energyfield")
public final class FieldStressEvents {
    private FieldStressEvents() {}

    @SubscribeEvent
    public static void projectileImpact(ProjectileImpactEvent event) {
        Projectile projectile = event.getProjectile();
        // Impacts on the client side are ignored, so damage is applied once, by the server.
        if (!(projectile.level() instanceof ServerLevel level)) return;
        // Hits on entities or misses are ignored; only block hits can reach a field.
        if (!(event.getRayTraceResult() instanceof BlockHitResult hit)) return;
        BlockPos pos = hit.getBlockPos();
        Block block = level.getBlockState(pos).getBlock();
        if (!ModBlocks.isAnyForceField(block)) return;
        // Uses the runtime class's simple name, lowercased. An anonymous subclass has an empty
        // simple name and so falls to the default of 85.
        String type = projectile.getClass().getSimpleName().toLowerCase();
        // "largefireball" is checked first because it also contains "fireball". So LargeFireball
        // gives 330, SmallFireball 220, ShulkerBullet 120 and Arrow or ThrownTrident 65, while
        // others such as Snowball give 85.
        int damage = type.contains("largefireball") ? 330 : type.contains("fireball") ? 220 : type.contains("shulker") ? 120 : (type.contains("arrow") || type.contains("trident")) ? 65 : 85;
        // The event is left uncancelled, so the projectile's normal impact still goes ahead after
        // the field takes damage.
        SectionalFieldManager.damageAt(level, pos, damage);
    }

    @SubscribeEvent
    public static void explosion(ExplosionEvent.Detonate event) {
        // All detonation handling, including any field damage, is left to `ExplosionFix`.
        ExplosionFix.handle(event);
    }

    // Looks for a center/position getter; otherwise averages the affected block positions.
    private static Vec3 explosionCenter(Object explosion, List positions) {
        try {
            for (Method m : explosion.getClass().getMethods()) {
                if (m.getParameterCount() != 0) continue;
                String n=m.getName().toLowerCase();
                if ((n.contains("center") || n.contains("position")) && m.invoke(explosion) instanceof Vec3 v) return v;
            }
        } catch (Throwable ignored) {}
        if (positions == null || positions.isEmpty()) return null;
        double xv=0,yv=0,zv=0; int c=0;
        for (Object o : positions) if (o instanceof BlockPos p) { xv+=p.getX()+0.5D; yv+=p.getY()+0.5D; zv+=p.getZ()+0.5D; c++; }
        return c>0 ? new Vec3(xv/c,yv/c,zv/c) : null;
    }

    // Looks for a radius getter; otherwise estimates from the number of affected blocks.
    private static double explosionRadius(Object explosion, List positions) {
        try {
            for (Method m : explosion.getClass().getMethods()) {
                if (m.getParameterCount() != 0) continue;
                if (!m.getName().toLowerCase().contains("radius")) continue;
                Object v=m.invoke(explosion);
                if (v instanceof Number n) return Math.max(1.0D, n.doubleValue());
            }
        } catch (Throwable ignored) {}
        return Math.max(2.0D, Math.cbrt(Math.max(1, positions == null ? 0 : positions.size())) * 1.35D);
    }
}
