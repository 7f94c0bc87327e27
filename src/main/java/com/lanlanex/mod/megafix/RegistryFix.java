/*
 * Creates eight items by reflection, stores each in a FeatureRegistry static field, and then
 * registers them on the given deferred register under ids built by EnergyFieldMod.rl. Three items
 * are built from their own classes with stack size 1; the other five are plain Item instances with
 * stack size 16. The static fields are filled before any registration. Any failure along the way
 * is rethrown as a single RuntimeException that wraps the cause.
 */
package com.lanlanex.mod.megafix;

import java.lang.reflect.Field;

public final class RegistryFix {
    private RegistryFix() {
    }

    public static void registerItems(Object deferredRegister) {
        try {
            Class<?> owner = Class.forName("com.lanlanex.mod.feature.FeatureRegistry");
            Object gun = newItem("com.lanlanex.mod.item.GravityGunItem", 1);
            Object emp = newItem("com.lanlanex.mod.item.EMPEmitterItem", 1);
            Object portal = newItem("com.lanlanex.mod.item.PortalGunItem", 1);
            Object range = newItem("net.minecraft.world.item.Item", 16);
            Object power = newItem("net.minecraft.world.item.Item", 16);
            Object cooling = newItem("net.minecraft.world.item.Item", 16);
            Object recovery = newItem("net.minecraft.world.item.Item", 16);
            Object color = newItem("net.minecraft.world.item.Item", 16);
            setStatic(owner, "PORTAL_GUN", portal);
            setStatic(owner, "GRAVITY_GUN", gun);
            setStatic(owner, "EMP_EMITTER", emp);
            setStatic(owner, "RANGE_MODULE", range);
            setStatic(owner, "POWER_MODULE", power);
            setStatic(owner, "COOLING_MODULE", cooling);
            setStatic(owner, "RECOVERY_MODULE", recovery);
            setStatic(owner, "COLOR_MODULE", color);
            register(deferredRegister, "gravity_gun", gun);
            register(deferredRegister, "emp_emitter", emp);
            register(deferredRegister, "portal_gun", portal);
            register(deferredRegister, "range_module", range);
            register(deferredRegister, "power_module", power);
            register(deferredRegister, "cooling_module", cooling);
            register(deferredRegister, "recovery_module", recovery);
            register(deferredRegister, "color_module", color);
        } catch (Throwable t) {
            throw new RuntimeException("EnergyField item registration patch failed", t);
        }
    }

    /**
     * Builds Properties with its no-argument constructor, calls stacksTo with the stack size, then
     * passes the properties to the item's one-argument constructor. A null from either
     * construction throws.
     */
    private static Object newItem(String className, int stack) {
        Object properties = R.construct("net.minecraft.world.item.Item$Properties");
        if (properties == null) {
            throw new IllegalStateException("Cannot create Item.Properties");
        }
        R.call(properties, "stacksTo", stack);
        Object item = R.construct(className, properties);
        if (item == null) {
            throw new IllegalStateException("Cannot create " + className);
        }
        return item;
    }

    /**
     * Fails when rl returns null, or when no register(location, item) overload could be found and
     * invoked.
     */
    private static void register(Object deferred, String id, Object item) {
        Object location = R.call(R.classForName("com.lanlanex.mod.EnergyFieldMod"), "rl", id);
        boolean ok = location != null && R.callVoid(deferred, "register", location, item);
        if (!ok) {
            throw new IllegalStateException("Cannot register " + id);
        }
    }

    /**
     * Looks only at fields declared on owner itself, so a missing name throws
     * NoSuchFieldException. The null receiver means only static fields can be set.
     */
    private static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

}
