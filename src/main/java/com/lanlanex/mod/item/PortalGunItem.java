/*
 * Defines a Portal Gun item whose target lives in the held stack's custom data. PortalMode selects
 * coordinates or a player name. Coordinates are kept as ints holding thousandths of a block, and
 * the name is trimmed. setCoordinateTarget and setPlayerTarget write that data to the gun found by
 * findHeldGun, checking the main hand first. activate reads it back, resolves a destination and
 * calls teleport. teleport tries a cross-level reflective teleportTo, then a same-level one, then
 * setPos. A beam and sound play only on success. Right-click is forwarded to
 * MegaFixHooks.openPortal.
 */
package com.lanlanex.mod.item;

import com.lanlanex.mod.effect.BeamManager;
import com.lanlanex.mod.megafix.MegaFixHooks;
import com.lanlanex.mod.tech.LocalizedComponents;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Set;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

/**
 * Portal Gun. A coordinate or player target is stored in the held stack's custom data;
 * activation teleports the holder to that target.
 */
public class PortalGunItem extends Item {
    /**
     * getInt returns 0 for a missing key, so a gun that was never configured reads as MODE_NONE.
     */
    public static final int MODE_NONE = 0;
    public static final int MODE_COORD = 1;
    public static final int MODE_PLAYER = 2;
    /**
     * Scale for fixed-point storage: three decimal places, and about ±2,147,483.647 blocks before
     * the int range clamps.
     */
    private static final double FIXED = 1000.0;

    public PortalGunItem(Properties properties) { super(properties); }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        return (InteractionResultHolder<ItemStack>) MegaFixHooks.openPortal(level, player, hand);
    }

    /** Stores a coordinate target in the held gun. */
    public static boolean setCoordinateTarget(Player player, double x, double y, double z) {
        ItemStack gun = findHeldGun(player);
        if (gun.isEmpty()) return false;
        // Packed before the lambda so the captured values are final. Example: 12.3456 packs to
        // 12346 and reads back as 12.346.
        final int px = pack(x), py = pack(y), pz = pack(z);
        CustomData.update(DataComponents.CUSTOM_DATA, gun, tag -> {
            tag.putInt("PortalMode", MODE_COORD);
            tag.putInt("PortalX", px); tag.putInt("PortalY", py); tag.putInt("PortalZ", pz);
            // Clears any earlier player name so the coordinate mode leaves no stale name behind.
            tag.putString("PortalPlayer", "");
        });
        player.displayClientMessage(LocalizedComponents.literal(""
                + shortNumber(x) + "" + shortNumber(y) + "" + shortNumber(z) + ""), false);
        return true;
    }

    /** Stores a player-name target in the held gun. */
    public static boolean setPlayerTarget(Player player, String username) {
        ItemStack gun = findHeldGun(player);
        if (gun.isEmpty()) return false;
        // A null name is treated as empty. A name that is empty after trimming leaves the gun
        // untouched and returns false.
        String clean = username == null ? "" : username.trim();
        if (clean.isEmpty()) return false;
        // Only the mode and the name change. Old PortalX/Y/Z values stay in the tag but are
        // ignored in player mode.
        CustomData.update(DataComponents.CUSTOM_DATA, gun, tag -> {
            tag.putInt("PortalMode", MODE_PLAYER);
            tag.putString("PortalPlayer", clean);
        });
        player.displayClientMessage(LocalizedComponents.literal("" + clean + ""), false);
        return true;
    }

    private static void activate(ServerLevel level, Player player, ItemStack gun) {
        CompoundTag tag = gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        int mode = tag.getInt("PortalMode");
        // The beam starts one block above the feet and 0.8 ahead along the view, and later extends
        // 2.2 further. It is computed before teleporting, so it is drawn at the departure point.
        Vec3 start = new Vec3(player.getX(), player.getY() + 1.0, player.getZ()).add(player.getViewVector(1.0F).scale(0.80));
        if (mode == MODE_COORD) {
            double x = unpack(tag.getInt("PortalX")), y = unpack(tag.getInt("PortalY")), z = unpack(tag.getInt("PortalZ"));
            if (teleport(player, level, x, y, z)) {
                BeamManager.spawnBeam(level, start, start.add(player.getViewVector(1.0F).scale(2.2)), Blocks.PURPLE_STAINED_GLASS.defaultBlockState(), 0.11F, 5);
                level.playSound(null, x, y, z, SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 0.9F, 1.7F);
                player.displayClientMessage(LocalizedComponents.literal("" + shortNumber(x) + "" + shortNumber(y)
                        + "" + shortNumber(z) + ""), true);
            } else {
                player.displayClientMessage(LocalizedComponents.literal(""), true);
            }
        } else if (mode == MODE_PLAYER) {
            String name = tag.getString("PortalPlayer");
            // The lookup goes through the server's player list, so the target may be in another
            // level.
            Entity target = findPlayer(level, name);
            if (target == null) {
                player.displayClientMessage(LocalizedComponents.literal("" + name + ""), true);
                return;
            }
            // The player is teleported into the target's own level when it is a ServerLevel, which
            // allows cross-dimension jumps.
            ServerLevel targetLevel = target.level() instanceof ServerLevel sl ? sl : level;
            double x = target.getX(), y = target.getY(), z = target.getZ();
            if (teleport(player, targetLevel, x, y, z)) {
                // The beam is spawned in the departure level, while the sound plays at the
                // destination in the target's level.
                BeamManager.spawnBeam(level, start, start.add(player.getViewVector(1.0F).scale(2.2)), Blocks.PURPLE_STAINED_GLASS.defaultBlockState(), 0.11F, 5);
                targetLevel.playSound(null, x, y, z, SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 0.9F, 1.7F);
                player.displayClientMessage(LocalizedComponents.literal("" + name + ""), true);
            } else {
                player.displayClientMessage(LocalizedComponents.literal(""), true);
            }
        } else {
            // No mode or an unknown mode only shows a chat message; the `false` flag sends it to
            // chat instead of the action bar.
            player.displayClientMessage(LocalizedComponents.literal(""), false);
        }
    }

    /**
     * Reflectively chains getServer, getPlayerList and getPlayerByName. Any exception, or a result
     * that is not an Entity, such as an offline name, yields null.
     */
    private static Entity findPlayer(ServerLevel level, String username) {
        try {
            Object server = level.getClass().getMethod("getServer").invoke(level);
            Object list = server.getClass().getMethod("getPlayerList").invoke(server);
            Object found = list.getClass().getMethod("getPlayerByName", String.class).invoke(list, username);
            return found instanceof Entity e ? e : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static boolean teleport(Player player, ServerLevel level, double x, double y, double z) {
        try {
            for (Method m : player.getClass().getMethods()) {
                if (!m.getName().equals("teleportTo")) continue;
                Class<?>[] p = m.getParameterTypes();
                // Matches the seven-parameter teleportTo whose first parameter accepts this
                // level's class. It passes an empty flag set and 0 for yaw and pitch.
                if (p.length == 7 && p[0].isAssignableFrom(level.getClass()) && p[1] == double.class
                        && p[2] == double.class && p[3] == double.class && Set.class.isAssignableFrom(p[4])
                        && p[5] == float.class && p[6] == float.class) {
                    m.invoke(player, level, x, y, z, Collections.emptySet(), 0.0F, 0.0F);
                    return true;
                }
            }
        } catch (Throwable ignored) {}
        // Fall back to the same-level three-argument teleportTo.
        try {
            // This form takes no level argument, so a cross-level destination is applied inside
            // the player's current level.
            for (Method m : player.getClass().getMethods()) {
                if (!m.getName().equals("teleportTo")) continue;
                Class<?>[] p = m.getParameterTypes();
                if (p.length == 3 && p[0] == double.class && p[1] == double.class && p[2] == double.class) {
                    m.invoke(player, x, y, z);
                    return true;
                }
            }
        } catch (Throwable ignored) {}
        // The last resort reports success unless setPos throws. teleport therefore returns false
        // only when all three attempts fail.
        try {
            player.setPos(x, y, z);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Callers test the result with isEmpty, because ItemStack.EMPTY stands for having no gun in
     * either hand.
     */
    public static ItemStack findHeldGun(Player player) {
        ItemStack main = player.getItemInHand(InteractionHand.MAIN_HAND);
        if (main != null && main.getItem() instanceof PortalGunItem) return main;
        ItemStack off = player.getItemInHand(InteractionHand.OFF_HAND);
        if (off != null && off.getItem() instanceof PortalGunItem) return off;
        return ItemStack.EMPTY;
    }

    /**
     * Follows the same mode branches as activate, unpacking the stored coordinates or reading the
     * stored name to build text.
     */
    private static String describe(ItemStack stack) {
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        int mode = tag.getInt("PortalMode");
        if (mode == MODE_COORD) return "" + shortNumber(unpack(tag.getInt("PortalX"))) + "" + shortNumber(unpack(tag.getInt("PortalY"))) + "" + shortNumber(unpack(tag.getInt("PortalZ"))) + "";
        if (mode == MODE_PLAYER) return "" + tag.getString("PortalPlayer") + "";
        return "";
    }
    /**
     * Math.round returns a long, which is clamped to the int range before the cast. Example:
     * 3,000,000 becomes 3e9, is clamped to 2147483647 and reads back as 2147483.647. NaN rounds to
     * 0.
     */
    private static int pack(double value) { return (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, Math.round(value * FIXED))); }
    private static double unpack(int packed) { return packed / FIXED; }
    /**
     * A value within 0.001 of a whole number prints as that integer, so 64.0004 shows "64"; other
     * values go through String.format.
     */
    private static String shortNumber(double value) { long r=Math.round(value); return Math.abs(value-r)<0.001 ? Long.toString(r) : String.format("", value); }

    @Override public boolean isFoil(ItemStack stack) { return false; }
}
