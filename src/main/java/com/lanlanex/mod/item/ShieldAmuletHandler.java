/*
 * Absorbs damage to players whose shield amulet field is up, on the server only. A hit is ignored
 * when EMP suppression is active, no shield is found, the field is broken or inactive, or front
 * mode faces away from the source. Otherwise the damage sets a charge cost and an instability
 * amount, both scaled by mode. The instability is registered first. Enough charge, with stress
 * below 32767, pays for the hit and cancels the event. Without it, the field breaks, the hit goes
 * through, and overload mode knocks back nearby mobs.
 */
package com.lanlanex.mod.item;

import com.lanlanex.mod.effect.BeamManager;
import com.lanlanex.mod.feature.EMPManager;
import com.lanlanex.mod.megafix.ShieldHoneycombFix;
import com.lanlanex.mod.tech.LocalizedComponents;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/** Server-side damage absorption by the shield amulet's field. */
@EventBusSubscriber(modid = "energyfield")
public final class ShieldAmuletHandler {
    private ShieldAmuletHandler() { }

    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        // Only players are handled; damage to other living entities passes unchanged.
        if (!(event.getEntity() instanceof Player player)) return;
        if (EMPManager.isSuppressed(player)) return;
        ItemStack shield = ShieldSupport.findShield(player);
        if (shield == null || shield.isEmpty()) return;
        if (!(player.level() instanceof ServerLevel level)) return;
        if (ShieldAmuletItem.isBroken(shield, level) || !ShieldAmuletItem.isActive(shield)) return;
        int mode = ShieldAmuletItem.mode(shield);
        // Front mode only blocks hits coming from the front.
        if (mode == ShieldAmuletItem.MODE_FRONT && !fromFront(player, event.getSource())) return;

        float damage = Math.max(0.0F, event.getAmount());
        // Stress is twice the damage rounded up, at least 1. Example: 5 damage gives 10.
        int stress = Math.max(1, (int) Math.ceil(damage * 2.0));
        // Each point of module power cuts the cost by 5%, down to a floor of 0.80. Power 2 gives
        // 0.90, and power 4 or more gives 0.80.
        double efficiency = Math.max(0.80, 1.0 - ModuleSupport.power(shield) * 0.05);
        if (mode == ShieldAmuletItem.MODE_FRONT) efficiency *= 0.55;
        else if (mode == ShieldAmuletItem.MODE_ECO) efficiency *= 0.40;
        else if (mode == ShieldAmuletItem.MODE_OVERLOAD) efficiency *= 1.45;
        // Example: 5 damage with power 2 costs ceil(10 × 0.90 × 0.55) = 5 in front mode and
        // ceil(10 × 0.90 × 1.45) = 14 in overload.
        int charge = Math.max(1, (int) Math.ceil(stress * efficiency));
        int instability = Math.max(8, (int) Math.ceil(damage * 2.0));
        // Example: 5 damage gives 10, an explosion triples it to 30 (capped at 500), and eco mode
        // then makes it ceil(37.5) = 38.
        if (isExplosion(event.getSource())) instability = Math.min(500, instability * 3);
        if (mode == ShieldAmuletItem.MODE_ECO) instability = (int) Math.ceil(instability * 1.25);
        if (mode == ShieldAmuletItem.MODE_OVERLOAD) instability = (int) Math.ceil(instability * 0.70);
        // Instability is recorded before the charge check, so even a hit that breaks the field
        // adds to it.
        ShieldAmuletItem.registerHit(shield, level, instability);

        if (ShieldAmuletItem.getCharge(shield) >= charge && ShieldAmuletItem.stress(shield) < 32767) {
            ShieldAmuletItem.drain(shield, charge);
            event.setCanceled(true);
            // The impact stage is read after draining, so it reflects the updated stress.
            impact(player, event.getSource(), ShieldAmuletItem.stressStage(shield));
        } else {
            // The event stays uncancelled here, so the player takes the full damage.
            ShieldAmuletItem.breakField(shield, level);
            impact(player, event.getSource(), 3);
            if (mode == ShieldAmuletItem.MODE_OVERLOAD) overloadPulse(player);
            player.displayClientMessage(LocalizedComponents.literal(""), true);
        }
    }

    /**
     * Looks for "explosion" in the damage type's message id, read by reflection, and falls back to
     * the source's string form. Both checks ignore case.
     */
    private static boolean isExplosion(DamageSource source) {
        try {
            Object id = source.getClass().getMethod("getMsgId").invoke(source);
            return String.valueOf(id).toLowerCase().contains("explosion");
        } catch (Throwable ignored) { }
        return String.valueOf(source).toLowerCase().contains("explosion");
    }

    /**
     * Uses the direct entity, then the causing entity. Damage with no attacker, or dealt by the
     * player, counts as frontal. Otherwise the attacker must lie within about 81 degrees of the
     * view (cosine above 0.15).
     */
    private static boolean fromFront(Player player, DamageSource source) {
        Entity attacker = source.getDirectEntity();
        if (attacker == null) attacker = source.getEntity();
        if (attacker == null || attacker == player) return true;
        Vec3 look = player.getViewVector(1.0F);
        double dx = attacker.getX() - player.getX();
        double dy = attacker.getY() + 0.8 - (player.getY() + 1.0);
        double dz = attacker.getZ() - player.getZ();
        double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (len < 0.001) return true;
        double dot = (dx / len) * look.x + (dy / len) * look.y + (dz / len) * look.z;
        return dot > 0.15;
    }

    private static void impact(Player player, DamageSource source, int stage) {
        ShieldHoneycombFix.impact(player, source, stage);
    }
    private static void overloadPulse(Player player) {
        if (!(player.level() instanceof ServerLevel level)) return;
        // The box is only a coarse filter; the distance check below limits the push to a 5-block
        // sphere.
        for (Entity entity : level.getEntities(player, new AABB(player.getX() - 5, player.getY() - 3, player.getZ() - 5, player.getX() + 5, player.getY() + 4, player.getZ() + 5))) {
            if (!(entity instanceof LivingEntity living) || living == player) continue;
            double dx = entity.getX() - player.getX(); double dy = entity.getY() - player.getY(); double dz = entity.getZ() - player.getZ();
            double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
            if (len < 0.01 || len > 5.0) continue;
            // Pushes each mob 1.35 horizontally away from the player and 0.55 upward, replacing
            // its previous motion.
            entity.setDeltaMovement(new Vec3(dx / len * 1.35, 0.55, dz / len * 1.35));
        }
        Vec3 center = new Vec3(player.getX(), player.getY() + 1.0, player.getZ());
        // Draws ten cyan spokes at 36-degree steps, each 2.5 blocks long, around the player's
        // chest.
        for (int i = 0; i < 10; i++) {
            double a = Math.PI * 2.0 * i / 10.0;
            BeamManager.spawnBeam(level, center, center.add(Math.cos(a) * 2.5, 0.0, Math.sin(a) * 2.5), Blocks.CYAN_CONCRETE.defaultBlockState(), 0.025F, 5);
        }
    }
}
