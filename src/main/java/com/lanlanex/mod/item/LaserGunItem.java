/*
 * Defines a laser gun item that hands holding, releasing and re-equip decisions to ContinuousLaser
 * and does nothing on inventory ticks. It also holds a single-shot path. canFire gates shots with
 * a tick cooldown kept in the stack's custom data. fire builds a muzzle point beside and ahead of
 * the player and launches a bolt through LaserBoltManager. It aims with aimDirection, which
 * prefers the player's locked hologram target when that target is roughly ahead and within range,
 * and falls back to the plain view direction.
 */
package com.lanlanex.mod.item;

import com.lanlanex.mod.effect.BeamManager;
import com.lanlanex.mod.feature.HologramManager;
import com.lanlanex.mod.feature.LaserBoltManager;
import com.lanlanex.mod.tech.ContinuousLaser;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Laser gun; held use is handled by the continuous laser. */
public class LaserGunItem extends Item {
    public LaserGunItem(Properties properties) { super(properties); }
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) { return (InteractionResultHolder<ItemStack>) ContinuousLaser.use(level, player, hand); }
    @Override public void inventoryTick(ItemStack stack, Level level, net.minecraft.world.entity.Entity entity, int slotId, boolean selected) { }
    private static boolean canFire(ItemStack stack, Player player) {
        // The cooldown works out to 6 ticks; the lower bound of 2 keeps it positive if the
        // subtracted term grows.
        int cooldown = Math.max(2, 6 - 0);
        CompoundTag data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        int last = data.getInt("LaserLastShot");
        // A missing tag reads as 0, so the first shot always passes. Example: last = 100 and
        // tickCount = 104 gives 4 < 6, so the shot is refused; at 106 it is allowed.
        if (last > 0 && player.tickCount - last < cooldown) return false;
        int now = player.tickCount;
        // The timestamp is written only when a shot is allowed, so refused attempts do not extend
        // the wait.
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putInt("LaserLastShot", now));
        return true;
    }
    private static void fire(ServerLevel level, Player player, ItemStack stack) {
        double range = 48.0 + 0 * 10.0;
        Vec3 aim = aimDirection(level, player, range);
        // (-z, x) is the horizontal vector perpendicular to the aim, pointing to the player's
        // right. It is normalized unless the aim is almost straight up or down, where its length
        // is near zero and it is left as is.
        double rx = -aim.z, rz = aim.x; double rl = Math.sqrt(rx * rx + rz * rz);
        if (rl > 0.0001) { rx /= rl; rz /= rl; }
        // The muzzle sits 1.05 above the feet, 0.38 to the right, 0.05 lower and 0.75 forward
        // along the aim.
        Vec3 start = new Vec3(player.getX(), player.getY() + 1.05, player.getZ()).add(rx * 0.38, -0.05, rz * 0.38).add(aim.scale(0.75));
        int tier = 0;
        // With tier 0 the arguments are 2.65, 2.8, 0.13F, 6.5F and 240; the beam colour comes from
        // the stack's module colour.
        LaserBoltManager.fire(level, player, start, aim, range, 2.65 + tier * 0.18,
                2.8 + tier * 0.18, 0.13F + tier * 0.008F,
                (float) (6.5 + tier * 2.0), 240 + tier * 65, BeamManager.colorState(ModuleSupport.color(stack)));
        level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.ELDER_GUARDIAN_CURSE, SoundSource.PLAYERS, 0.7F, 2.0F);
    }
    private static Vec3 aimDirection(ServerLevel level, Player player, double maxDistance) {
        Entity locked = HologramManager.getLockedTarget(level, player);
        if (locked != null) {
            // The direction runs from one block above the player's feet to 0.8 above the target's
            // feet.
            double dx = locked.getX() - player.getX(); double dy = locked.getY() + 0.8 - (player.getY() + 1.0); double dz = locked.getZ() - player.getZ();
            double len = Math.sqrt(dx * dx + dy * dy + dz * dz); Vec3 look = player.getViewVector(1.0F);
            // The locked target is used only inside the range and within about 25.8 degrees of the
            // view (cosine above 0.90); otherwise the view vector is returned.
            if (len > 0.01 && len <= maxDistance && (dx / len * look.x + dy / len * look.y + dz / len * look.z) > 0.90) return new Vec3(dx / len, dy / len, dz / len);
        }
        return player.getViewVector(1.0F);
    }
    @Override public boolean isFoil(ItemStack stack) { return false; }
    /**
     * A 72000-tick use duration keeps the item in use while the button is held, until releaseUsing
     * hands control back to ContinuousLaser.
     */
    @Override public int getUseDuration(ItemStack stack, LivingEntity entity) { return 72000; }
    @Override public void releaseUsing(ItemStack stack, Level level, LivingEntity livingEntity, int timeLeft) { ContinuousLaser.release(stack, level, livingEntity, timeLeft); }
    @Override public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) { return ContinuousLaser.reequip(oldStack, newStack, slotChanged); }
}
