/*
 * Implements a gravity gun whose use, throw and per-tick behaviour are delegated to
 * FinalGameplayFix. Private helpers hold one living entity per player: HELD maps the player's UUID
 * to the entity's numeric id. findTarget picks a target, updateHeld pulls it each tick toward a
 * point ahead of the player and draws a beam through GravityVisualFix, and release drops it.
 * Module levels read through ModuleSupport scale reach, pull strength, speed cap and beam colour.
 */
package com.lanlanex.mod.item;

import com.lanlanex.mod.feature.HologramManager;
import com.lanlanex.mod.megafix.FinalGameplayFix;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class GravityGunItem extends Item {
    /**
     * Stores the entity's numeric id rather than its UUID, so every lookup goes through the given
     * level's getEntity.
     */
    private static final Map<UUID, Integer> HELD = new HashMap<>();
    public GravityGunItem(Properties properties) { super(properties); }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) { return (InteractionResultHolder<ItemStack>) FinalGameplayFix.useGravity(level, player, hand); }

    public static boolean throwHeld(Player player) { return com.lanlanex.mod.megafix.FinalGameplayFix.throwGravity(player); }

    @Override
    public void inventoryTick(ItemStack stack, Level level, net.minecraft.world.entity.Entity entity, int slot, boolean selected) { com.lanlanex.mod.megafix.FinalGameplayFix.gravityTick(stack, level, entity, slot, selected); }

    private static void release(ServerLevel level, Player player, boolean message) {
        // Removing first makes a second release a no-op. Velocity is zeroed only for a
        // still-living target so it stops in place, while the beam is cleared in every case.
        Integer id = HELD.remove(player.getUUID());
        if (id != null && level.getEntity(id) instanceof LivingEntity target && target.isAlive()) {
            target.setDeltaMovement(new Vec3(0, 0, 0));
        }
        com.lanlanex.mod.megafix.GravityVisualFix.clear("gravity_" + player.getUUID());
        // With the second argument true, the message goes to the action bar, overwriting it with
        // empty text.
        if (message) player.displayClientMessage(com.lanlanex.mod.tech.LocalizedComponents.literal(""), true);
    }

    private static void updateHeld(ServerLevel level, Player player, ItemStack stack) {
        Integer id = HELD.get(player.getUUID());
        if (id == null) return;
        // A vanished, non-living or dead target is released quietly.
        if (!(level.getEntity(id) instanceof LivingEntity target) || !target.isAlive()) {
            release(level, player, false);
            return;
        }

        Vec3 look = player.getViewVector(1.0F);
        // Hold distance grows with the range module: level 2 gives 5 + 2 × 0.75 = 6.5 blocks.
        double distance = 5.0 + ModuleSupport.range(stack) * 0.75;
        // The beam starts 1.2 above the player's feet and 0.75 forward along the look vector.
        Vec3 eye = new Vec3(player.getX(), player.getY() + 1.2, player.getZ()).add(look.scale(0.75));
        Vec3 ideal = new Vec3(player.getX(), player.getY() + 1.1, player.getZ()).add(look.scale(distance));
        Vec3 current = new Vec3(target.getX(), target.getY() + 0.8, target.getZ());
        Vec3 delta = ideal.subtract(current);
        double power = ModuleSupport.cooling(stack);
        // Each tick the target moves a fixed share of its remaining gap. Cooling level 2 gives
        // 0.21 per tick with a cap of 1.4, so a 10-block gap yields 2.1, which is cut to 1.4.
        double strength = 0.16 + power * 0.025;
        Vec3 motion = delta.scale(strength);
        double maxSpeed = 1.1 + power * 0.15;
        double length = motion.length();
        // Scaling by maxSpeed / length keeps the direction and only shortens the step.
        if (length > maxSpeed) motion = motion.scale(maxSpeed / length);

        target.setDeltaMovement(motion);
        // The beam is drawn to the target's position before this tick's motion takes effect.
        com.lanlanex.mod.megafix.GravityVisualFix.draw(level, "gravity_" + player.getUUID(), eye, current, beamState(stack), 0.06F, 12);
    }

    private static LivingEntity findTarget(ServerLevel level, Player player, ItemStack stack) {
        // Reach is 24 blocks plus 6 per range level, so level 2 gives 36.
        double range = 24.0 + ModuleSupport.range(stack) * 6.0;
        // A hologram-locked target takes priority when it is alive and within reach, measured feet
        // to feet by squared distance.
        if (HologramManager.getLockedTarget(level, player) instanceof LivingEntity locked) {
            if (locked.isAlive() && distSq(player, locked) <= range * range) return locked;
        }

        Vec3 start = new Vec3(player.getX(), player.getY() + 1.0, player.getZ());
        Vec3 look = player.getViewVector(1.0F);
        Vec3 end = start.add(look.scale(range));
        // The search box around the ray is widened by 1.2 on each side so entities near its ends
        // are included; the player is excluded.
        List<Entity> entities = level.getEntities(player, new AABB(Math.min(start.x, end.x) - 1.2, Math.min(start.y, end.y) - 1.2, Math.min(start.z, end.z) - 1.2, Math.max(start.x, end.x) + 1.2, Math.max(start.y, end.y) + 1.2, Math.max(start.z, end.z) + 1.2));
        LivingEntity best = null;
        double bestDistance = range + 1.0;

        for (Entity candidate : entities) {
            if (!(candidate instanceof LivingEntity living) || !living.isAlive()) continue;
            Vec3 center = new Vec3(living.getX(), living.getY() + 0.8, living.getZ());
            Vec3 offset = center.subtract(start);
            // The look vector has unit length, so this dot product is the distance along the ray;
            // anything behind the player or past reach is skipped.
            double along = offset.x * look.x + offset.y * look.y + offset.z * look.z;
            if (along < 0.0 || along > range) continue;
            // This is the squared distance from the ray. Accepting ≤ 1.0 keeps entities within one
            // block of it, and the nearest along the ray wins; for example, offset (3, 0, 1) with
            // look (1, 0, 0) gives along 3 and perpendicular 1, which is accepted.
            double perpendicular = (offset.x - look.x * along) * (offset.x - look.x * along)
                    + (offset.y - look.y * along) * (offset.y - look.y * along)
                    + (offset.z - look.z * along) * (offset.z - look.z * along);
            if (perpendicular <= 1.0 && along < bestDistance) {
                bestDistance = along;
                best = living;
            }
        }
        return best;
    }

    private static double distSq(Entity first, Entity second) {
        double dx = first.getX() - second.getX();
        double dy = first.getY() - second.getY();
        double dz = first.getZ() - second.getZ();
        return dx * dx + dy * dy + dz * dz;
    }

    /**
     * Returns the main-hand stack if it is a gravity gun; otherwise it returns the off-hand stack
     * as it is.
     */
    private static ItemStack findGun(Player player) {
        ItemStack main = player.getItemInHand(InteractionHand.MAIN_HAND);
        if (main != null && main.getItem() instanceof GravityGunItem) return main;
        ItemStack off = player.getItemInHand(InteractionHand.OFF_HAND);
        return off != null ? off : ItemStack.EMPTY;
    }

    private static BlockState beamState(ItemStack stack) {
        // Colour levels 0 and 1 give cyan, 2 green, 3 purple, 4 yellow, and any other value white.
        int color = ModuleSupport.color(stack);
        return switch (color) {
            case 1, 0 -> Blocks.CYAN_CONCRETE.defaultBlockState();
            case 2 -> Blocks.GREEN_CONCRETE.defaultBlockState();
            case 3 -> Blocks.PURPLE_CONCRETE.defaultBlockState();
            case 4 -> Blocks.YELLOW_CONCRETE.defaultBlockState();
            default -> Blocks.WHITE_CONCRETE.defaultBlockState();
        };
    }

    @Override
    public boolean isFoil(ItemStack stack) { return false; }

    /**
     * Whether swapping stacks replays the equip animation is decided by ContinuousLaser.reequip.
     */
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) { return com.lanlanex.mod.tech.ContinuousLaser.reequip(oldStack, newStack, slotChanged); }

}
