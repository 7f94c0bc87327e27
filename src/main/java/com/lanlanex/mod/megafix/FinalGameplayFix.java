/*
 * Implements server-side use and tick behaviour for energy buckets and the gravity gun, plus
 * energy storage on item stacks, reaching every game class through reflection by name. Energy is
 * an integer under one custom-data key on the stack, clamped to a per-item capacity by setEnergy
 * and read back by getEnergy. The battery and gravity use handlers return a client-side success at
 * once on the client and do their work on the server, reporting to the player through msg and
 * catching every failure. The gravity gun shares its held map, keyed by player UUID, with
 * GravityGunItem, whose release, findTarget and updateHeld routines are invoked reflectively. The
 * call, callStatic and construct helpers pick the first member whose name, static-ness and
 * parameter types fit the runtime arguments, and return null instead of throwing.
 */
package com.lanlanex.mod.megafix;

import com.lanlanex.mod.tech.GravityControls;
import com.lanlanex.mod.tech.TabletControl;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.function.Consumer;

/** Reflective item handlers for energy buckets, the gravity gun and stack energy storage. */
public final class FinalGameplayFix {
    /**
     * Custom-data tag key for a stack's stored energy; tagInt and putTagInt read and write it.
     */
    private static final String ENERGY_KEY = "EFPower";
    private static final String LASER_LAST = "LaserLastShotFinal";
    private FinalGameplayFix() {}

    /**
     * Moves energy from the bucket in the used hand into the stack in the off hand, returning a
     * result that carries the used stack. Example: a med bucket gives 30000; a target at 35000 of
     * 50000 has room 15000, so 15000 is accepted, the target reaches 50000, and one bucket is
     * still consumed outside creative mode.
     */
    public static Object useBattery(Object level, Object player, Object hand) {
        Object stack = call(player, "getItemInHand", hand);
        if (isClient(level)) return sidedSuccess(stack, true);
        try {
            String item = path(stack);
            int gain = batteryValue(item);
            // Items other than the three energy buckets give 0 and leave the stack untouched.
            if (gain <= 0) return sidedSuccess(stack, false);

            Object offHand = staticField("net.minecraft.world.InteractionHand", "OFF_HAND");
            Object tablet = call(player, "getItemInHand", offHand);
            // capacity is non-zero for the laser gun, gravity gun and energy tablet, so any of
            // these in the off hand can be filled.
            int max = capacity(path(tablet));
            if (max <= 0) {
                msg(player, "", true);
                return sidedSuccess(stack, false);
            }
            int stored = getEnergy(tablet);
            // Clamped at 0 so a stored value above max cannot make room negative.
            int room = Math.max(0, max - stored);
            int accepted = Math.min(gain, room);
            // Zero when the target is already full; the bucket is then kept.
            if (accepted <= 0) {
                msg(player, "" + stored + "" + max + "", true);
                return sidedSuccess(stack, false);
            }
            setEnergy(tablet, stored + accepted);
            // Creative players keep the bucket while the target is still filled.
            if (!isCreative(player)) call(stack, "shrink", 1);
            msg(player, "" + (stored + accepted) + "" + max + "", true);
        } catch (Throwable error) {
            msg(player, "" + error.getClass().getSimpleName() + "", true);
        }
        return sidedSuccess(stack, false);
    }

    public static Object useLaser(Object level, Object player, Object hand) {
        return LaserAndFieldHooks.useLaser(level, player, hand);
    }

    /**
     * A use first tries module installation from the other hand, then drops any current hold, and
     * only when nothing is held looks for a target and pays 400 energy to grab it. The grab is
     * recorded by putting the target's entity id under the player's UUID in GravityGunItem.HELD,
     * which gravityTick reads.
     */
    public static Object useGravity(Object level, Object player, Object hand) {
        Object stack = call(player, "getItemInHand", hand);
        if (isClient(level)) return sidedSuccess(stack, true);
        try {
            // A successful module install ends the use, so no grab or release happens on the same
            // click.
            if (installModule(player, hand, stack)) return sidedSuccess(stack, false);
            // While EMPManager reports the player suppressed, release is called with false and no
            // new grab is allowed.
            if (suppressed(player)) {
                invokePrivateStatic("com.lanlanex.mod.item.GravityGunItem", "release", level, player, false);
                msg(player, "", true);
                return sidedSuccess(stack, false);
            }
            @SuppressWarnings("unchecked") Map<Object, Integer> held =
                    (Map<Object, Integer>) staticField("com.lanlanex.mod.item.GravityGunItem", "HELD");
            Object uuid = call(player, "getUUID");
            // A second use while holding calls release with true instead of grabbing again.
            if (held.containsKey(uuid)) {
                invokePrivateStatic("com.lanlanex.mod.item.GravityGunItem", "release", level, player, true);
                return sidedSuccess(stack, false);
            }
            Object target = invokePrivateStatic("com.lanlanex.mod.item.GravityGunItem", "findTarget", level, player, stack);
            if (target == null) {
                msg(player, "", true);
                return sidedSuccess(stack, false);
            }
            // Energy is checked before the hold is recorded, so with under 400 stored the player
            // only gets a message; consume leaves the stack unchanged in that case.
            if (!consume(stack, 400)) {
                msg(player, "" + getEnergy(stack) + "", true);
                return sidedSuccess(stack, false);
            }
            // num turns a non-Number id into 0, so a failed getId call stores entity id 0.
            held.put(uuid, num(call(target, "getId")));
            msg(player, "" + getEnergy(stack) + "", true);
        } catch (Throwable e) {
            msg(player, "" + e.getClass().getSimpleName() + "", true);
        }
        return sidedSuccess(stack, false);
    }

    /**
     * Server-side tick handler for a gravity gun stack, acting only when the entity is a Player.
     * While this stack is selected or in the off hand and a hold exists, every fifth player tick
     * costs 20 energy and updateHeld moves the held entity. Example: tickCount 100 charges 20 and
     * ticks 101 to 104 are free, so holding costs 80 energy per 20 ticks.
     */
    public static void gravityTick(Object stack, Object level, Object entity, int slot, boolean selected) {
        try {
            if (isClient(level) || entity == null || !isInstance("net.minecraft.world.entity.player.Player", entity)) return;
            Object player = entity;
            if (suppressed(player)) { invokePrivateStatic("com.lanlanex.mod.item.GravityGunItem", "release", level, player, false); return; }
            Object off = call(player, "getItemInHand", staticField("net.minecraft.world.InteractionHand", "OFF_HAND"));
            // off == stack is an identity check, so only this exact stack object in the off hand
            // counts, not an equal one.
            boolean active = selected || off == stack;
            @SuppressWarnings("unchecked") Map<Object, Integer> held =
                    (Map<Object, Integer>) staticField("com.lanlanex.mod.item.GravityGunItem", "HELD");
            Object uuid = call(player, "getUUID");
            if (active && held.containsKey(uuid)) {
                // Because && short-circuits, consume runs only when tickCount is a multiple of 5;
                // running dry releases the hold.
                if ((intField(player, "tickCount") % 5) == 0 && !consume(stack, 20)) {
                    invokePrivateStatic("com.lanlanex.mod.item.GravityGunItem", "release", level, player, false);
                    msg(player, "", true);
                    return;
                }
                invokePrivateStatic("com.lanlanex.mod.item.GravityGunItem", "updateHeld", level, player, stack);
                return;
            }
            Object main = call(player, "getItemInHand", staticField("net.minecraft.world.InteractionHand", "MAIN_HAND"));
            // Reached when this stack is inactive or nothing is held; release is skipped while
            // either hand holds a gravity gun, so an unselected gun elsewhere in the inventory
            // leaves the hold alone.
            if (!isPath(main, "gravity_gun") && !isPath(off, "gravity_gun")) {
                invokePrivateStatic("com.lanlanex.mod.item.GravityGunItem", "release", level, player, false);
            }
        } catch (Throwable ignored) {}
    }

    public static boolean throwGravity(Object player) { return GravityControls.throwHeld(player); }

    public static Object markerUseOn(Object context) {
        return LaserAndFieldHooks.markerUseOn(context);
    }

    public static void handleOrbital(Object packet, Object context) { TabletControl.launch(packet, context); }

    /**
     * Scans down from y = from to y = floor and returns the first height whose block is non-air
     * with a full-block collision shape, checking the state's own flag first and
     * Block.isShapeFullBlock on its collision shape second. floor is returned when none qualifies,
     * including when from is below floor.
     */
    private static int findTopFullBlockY(Object level, int x, int z, int floor, int from) {
        for (int y = from; y >= floor; y--) {
            Object pos = construct("net.minecraft.core.BlockPos", x, y, z);
            Object state = call(level, "getBlockState", pos);
            // A null state is skipped like air.
            if (state == null || Boolean.TRUE.equals(call(state, "isAir"))) continue;
            if (Boolean.TRUE.equals(call(state, "isCollisionShapeFullBlock", level, pos))) return y;
            Object shape = call(state, "getCollisionShape", level, pos);
            if (shape != null && Boolean.TRUE.equals(
                    callStatic("net.minecraft.world.level.block.Block", "isShapeFullBlock", shape))) return y;
        }
        return floor;
    }

    /**
     * Negative stored values read as 0; a missing tag or failed lookup also gives 0 through
     * tagInt.
     */
    public static int getEnergy(Object stack) { return Math.max(0, tagInt(stack, ENERGY_KEY)); }

    /**
     * Writes are clamped to 0..capacity, and stacks with no capacity are never written. Example:
     * setting 35000 on a gravity gun stores 30000.
     */
    public static void setEnergy(Object stack, int value) {
        int max = capacity(path(stack));
        if (max <= 0) return;
        putTagInt(stack, ENERGY_KEY, Math.max(0, Math.min(max, value)));
    }

    /**
     * All-or-nothing: the stack is left untouched when fewer than amount are stored.
     */
    private static boolean consume(Object stack, int amount) {
        int stored = getEnergy(stack);
        if (stored < amount) return false;
        setEnergy(stack, stored - amount); return true;
    }

    /**
     * Maximum energy per item registry path; 0 marks items that cannot store energy, which
     * setEnergy and useBattery both treat as not chargeable.
     */
    private static int capacity(String item) {
        return switch (item) {
            case "laser_gun" -> 24000;
            case "gravity_gun" -> 30000;
            case "energy_tablet" -> 50000;
            default -> 0;
        };
    }

    /**
     * Energy granted by one bucket item; other items give 0.
     */
    private static int batteryValue(String item) {
        return switch (item) { case "energy_fluid_low_bucket" -> 10000; case "energy_fluid_med_bucket" -> 30000; case "energy_fluid_high_bucket" -> 72000; default -> 0; };
    }

    /**
     * True only when installFromOtherHand returns Boolean.TRUE; the null that callStatic gives on
     * failure counts as false.
     */
    private static boolean installModule(Object player, Object hand, Object stack) {
        return Boolean.TRUE.equals(callStatic("com.lanlanex.mod.item.ModuleSupport", "installFromOtherHand", player, hand, stack));
    }

    /**
     * A failed lookup of EMPManager counts as not suppressed.
     */
    private static boolean suppressed(Object player) {
        return Boolean.TRUE.equals(callStatic("com.lanlanex.mod.feature.EMPManager", "isSuppressed", player));
    }

    /**
     * Searches the main hand, then the off hand, then each inventory slot in index order for a
     * stack whose registry path equals the given string exactly, returning the first match or
     * null.
     */
    private static Object findItem(Object player, String wildcard) {
        Object main = call(player, "getItemInHand", staticField("net.minecraft.world.InteractionHand", "MAIN_HAND"));
        if (isPath(main, wildcard)) return main;
        Object off = call(player, "getItemInHand", staticField("net.minecraft.world.InteractionHand", "OFF_HAND"));
        if (isPath(off, wildcard)) return off;
        Object inv = call(player, "getInventory");
        if (inv == null) return null;
        int size = num(call(inv, "getContainerSize"));
        for (int i = 0; i < size; i++) {
            Object stack = call(inv, "getItem", i);
            if (isPath(stack, wildcard)) return stack;
        }
        return null;
    }

    private static boolean isPath(Object stack, String expected) { return expected.equals(path(stack)); }

    /**
     * Null and empty stacks, and any failure, map to an empty path, so the switch lookups fall to
     * their default of 0.
     */
    private static String path(Object stack) {
        try { return stack == null || Boolean.TRUE.equals(call(stack, "isEmpty")) ? "" : R.registryPath(call(stack, "getItem")); }
        catch (Throwable e) { return ""; }
    }

    /**
     * Reads the CUSTOM_DATA component, defaulting to CustomData.EMPTY, and takes the int through
     * copyTag; any reflective failure yields 0.
     */
    private static int tagInt(Object stack, String key) {
        try {
            Object data = staticField("net.minecraft.core.component.DataComponents", "CUSTOM_DATA");
            Object empty = staticField("net.minecraft.world.item.component.CustomData", "EMPTY");
            Object custom = call(stack, "getOrDefault", data, empty);
            Object tag = call(custom, "copyTag");
            return num(call(tag, "getInt", key));
        } catch (Throwable e) {
            return 0;
        }
    }

    /**
     * Writes through CustomData.update with a consumer that puts the int under the key; any
     * failure is swallowed.
     */
    private static void putTagInt(Object stack, String key, int value) {
        try {
            Object type = staticField("net.minecraft.core.component.DataComponents", "CUSTOM_DATA");
            Consumer<Object> update = tag -> call(tag, "putInt", key, value);
            callStatic("net.minecraft.world.item.component.CustomData", "update", type, stack, update);
        } catch (Throwable ignored) {}
    }

    private static boolean isCreative(Object player) {
        try { return Boolean.TRUE.equals(field(call(player, "getAbilities"), "instabuild")); }
        catch (Throwable e) { return false; }
    }
    /**
     * Prefers the isClientSide field and falls back to a method of that name; if both fail the
     * level is treated as server-side.
     */
    private static boolean isClient(Object level) {
        try { Object field = field(level, "isClientSide"); return field != null ? Boolean.TRUE.equals(field) : Boolean.TRUE.equals(call(level, "isClientSide")); }
        catch (Throwable e) { return false; }
    }
    /**
     * Uses InteractionResultHolder.sidedSuccess when it resolves, otherwise constructs a holder
     * from interactionSuccess and the stack.
     */
    private static Object sidedSuccess(Object stack, boolean clientSide) {
        Object result = callStatic("net.minecraft.world.InteractionResultHolder", "sidedSuccess", stack, clientSide);
        if (result != null) return result;
        Object kind = interactionSuccess(clientSide);
        return construct("net.minecraft.world.InteractionResultHolder", kind, stack);
    }
    /**
     * Falls back to the SUCCESS constant when the sidedSuccess factory cannot be called.
     */
    private static Object interactionSuccess(boolean clientSide) {
        Object result = callStatic("net.minecraft.world.InteractionResult", "sidedSuccess", clientSide);
        return result != null ? result : staticField("net.minecraft.world.InteractionResult", "SUCCESS");
    }
    private static Object interactionPass() { return staticField("net.minecraft.world.InteractionResult", "PASS"); }
    private static void msg(Object player, String message, boolean overlay) { try { R.msg(player, message, overlay); } catch (Throwable ignored) {} }
    /**
     * Any non-Number, including null, becomes 0; wider values are truncated by intValue.
     */
    private static int num(Object value) { return value instanceof Number n ? n.intValue() : 0; }
    private static int intField(Object target, String name) { return num(field(target, name)); }
    private static double coord(Object target, String name) { return field(target, name) instanceof Number n ? n.doubleValue() : 0.0; }
    private static boolean isInstance(String className, Object object) {
        try { return object != null && Class.forName(className).isInstance(object); } catch (Throwable e) { return false; }
    }

    /**
     * A null target reads a static field; a missing class or field gives null.
     */
    private static Object staticField(String className, String name) {
        try { return field(Class.forName(className), null, name); } catch (Throwable e) { return null; }
    }

    private static Object field(Object target, String name) {
        if (target == null) return null;
        return field(target.getClass(), target, name);
    }

    // Walks up the class hierarchy until a declared field with the name is found.
    private static Object field(Class<?> type, Object target, String name) {
        Class<?> current = type;
        while (current != null) {
            try {
                Field declared = current.getDeclaredField(name);
                declared.setAccessible(true);
                return declared.get(target);
            } catch (Throwable e) {
                current = current.getSuperclass();
            }
        }
        return null;
    }

    /**
     * Failures of any kind, including exceptions thrown by the invoked method, come back as null.
     */
    private static Object callStatic(String className, String name, Object... args) {
        try { return invokeBest(Class.forName(className), null, true, name, args); } catch (Throwable e) { return null; }
    }

    private static Object invokePrivateStatic(String className, String name, Object... args) {
        try { return invokeBest(Class.forName(className), null, true, name, args); } catch (Throwable e) { return null; }
    }

    /**
     * Instance call on the target's runtime class; a null target or any failure returns null,
     * which callers treat as false or 0.
     */
    private static Object call(Object target, String name, Object... args) {
        if (target == null) return null;
        try { return invokeBest(target.getClass(), target, false, name, args); } catch (Throwable e) { return null; }
    }

    /**
     * Uses the first declared constructor whose parameters fit the arguments, in the order
     * getDeclaredConstructors reports them.
     */
    private static Object construct(String className, Object... args) {
        try {
            for (Constructor<?> constructor : Class.forName(className).getDeclaredConstructors()) {
                if (fits(constructor.getParameterTypes(), args)) {
                    constructor.setAccessible(true);
                    return constructor.newInstance(args);
                }
            }
            return null;
        } catch (Throwable e) { return null; }
    }

    // Declared methods up the hierarchy first, then public ones; the first fitting signature wins.
    private static Object invokeBest(Class<?> type, Object target, boolean isStatic, String name, Object[] args) throws Exception {
        for (Class<?> current = type; current != null; current = current.getSuperclass()) {
            for (Method method : current.getDeclaredMethods()) {
                if (method.getName().equals(name) && Modifier.isStatic(method.getModifiers()) == isStatic
                        && fits(method.getParameterTypes(), args)) {
                    method.setAccessible(true);
                    return method.invoke(target, args);
                }
            }
        }
        // Public methods include those inherited from interfaces, which the superclass walk above
        // never reaches.
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name) && Modifier.isStatic(method.getModifiers()) == isStatic
                    && fits(method.getParameterTypes(), args)) {
                method.setAccessible(true);
                return method.invoke(target, args);
            }
        }
        // The message carries class, method name and argument count; every caller here catches it.
        throw new NoSuchMethodException(type.getName() + "." + name + "/" + args.length);
    }

    /**
     * A null argument fits any reference parameter but no primitive one; otherwise the runtime
     * class must be assignable to the boxed parameter type, so an Integer does not fit a long
     * parameter.
     */
    private static boolean fits(Class<?>[] types, Object[] args) {
        if (types.length != args.length) return false;
        for (int i = 0; i < types.length; i++) {
            if (args[i] == null) {
                if (types[i].isPrimitive()) return false;
            } else if (!wrap(types[i]).isAssignableFrom(args[i].getClass())) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> wrap(Class<?> type) {
        if (!type.isPrimitive()) return type;
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == double.class) return Double.class;
        if (type == float.class) return Float.class;
        if (type == boolean.class) return Boolean.class;
        if (type == byte.class) return Byte.class;
        if (type == short.class) return Short.class;
        if (type == char.class) return Character.class;
        return type;
    }
}
