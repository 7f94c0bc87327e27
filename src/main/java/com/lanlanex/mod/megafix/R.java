package com.lanlanex.mod.megafix;

import com.lanlanex.mod.tech.TechLanguage;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

final class R {
    private R() {
    }

    static Class<?> classForName(String name) {
        try {
            return Class.forName(name);
        } catch (Throwable t) {
            throw new RuntimeException(name, t);
        }
    }

    static Object field(Object target, String... names) {
        if (target == null) {
            return null;
        }
        Class<?> cls;
        Object owner;
        if (target instanceof Class<?>) {
            cls = (Class<?>) target;
            owner = null;
        } else {
            cls = target.getClass();
            owner = target;
        }
        for (String name : names) {
            for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
                try {
                    Field f = c.getDeclaredField(name);
                    f.setAccessible(true);
                    return f.get(owner);
                } catch (Throwable ignored) {
                }
            }
        }
        return null;
    }

    static void setField(Object target, Object value, String... names) {
        if (target == null) {
            return;
        }
        Class<?> cls = target.getClass();
        for (String name : names) {
            for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
                try {
                    Field f = c.getDeclaredField(name);
                    f.setAccessible(true);
                    f.set(target, value);
                    return;
                } catch (Throwable ignored) {
                }
            }
        }
    }

    static Object statField(String className, String fieldName) {
        return field(classForName(className), fieldName);
    }

    static Object call(Object target, String name, Object... args) {
        if (target == null) {
            return null;
        }
        Class<?> cls = target instanceof Class<?> ? (Class<?>) target : target.getClass();
        Object owner = target instanceof Class<?> ? null : target;
        Method found = null;
        outer:
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    Class<?>[] pt = m.getParameterTypes();
                    boolean ok = true;
                    for (int i = 0; i < pt.length; i++) {
                        if (!fits(pt[i], args[i])) {
                            ok = false;
                            break;
                        }
                    }
                    if (ok) {
                        found = m;
                        break outer;
                    }
                }
            }
        }
        if (found == null) {
            for (Method m : cls.getMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    Class<?>[] pt = m.getParameterTypes();
                    boolean ok = true;
                    for (int i = 0; i < pt.length; i++) {
                        if (!fits(pt[i], args[i])) {
                            ok = false;
                            break;
                        }
                    }
                    if (ok) {
                        found = m;
                        break;
                    }
                }
            }
        }
        if (found == null) {
            return null;
        }
        try {
            found.setAccessible(true);
            return found.invoke(owner, args);
        } catch (Throwable ignored) {
            return null;
        }
    }

    static Object callAny(Object target, String[] names, Object... args) {
        for (String n : names) {
            Object r = call(target, n, args);
            if (r != null) {
                return r;
            }
        }
        return null;
    }

    static boolean callVoid(Object target, String name, Object... args) {
        if (target == null) {
            return false;
        }
        Class<?> cls = target instanceof Class<?> ? (Class<?>) target : target.getClass();
        Object owner = target instanceof Class<?> ? null : target;
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    Class<?>[] pt = m.getParameterTypes();
                    boolean ok = true;
                    for (int i = 0; i < pt.length; i++) {
                        if (!fits(pt[i], args[i])) {
                            ok = false;
                            break;
                        }
                    }
                    if (ok) {
                        try {
                            m.setAccessible(true);
                            m.invoke(owner, args);
                            return true;
                        } catch (Throwable ignored) {
                        }
                    }
                }
            }
        }
        for (Method m : cls.getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                Class<?>[] pt = m.getParameterTypes();
                boolean ok = true;
                for (int i = 0; i < pt.length; i++) {
                    if (!fits(pt[i], args[i])) {
                        ok = false;
                        break;
                    }
                }
                if (ok) {
                    try {
                        m.setAccessible(true);
                        m.invoke(owner, args);
                        return true;
                    } catch (Throwable ignored) {
                    }
                }
            }
        }
        return false;
    }

    static Object construct(String className, Object... args) {
        Class<?> cls = classForName(className);
        for (Constructor<?> c : cls.getDeclaredConstructors()) {
            if (c.getParameterCount() != args.length) {
                continue;
            }
            Class<?>[] pt = c.getParameterTypes();
            boolean ok = true;
            for (int i = 0; i < pt.length; i++) {
                if (!fits(pt[i], args[i])) {
                    ok = false;
                    break;
                }
            }
            if (ok) {
                try {
                    c.setAccessible(true);
                    return c.newInstance(args);
                } catch (Throwable ignored) {
                }
            }
        }
        return null;
    }

    static Method method(Class<?> type, String name, int paramCount) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == paramCount) {
                    m.setAccessible(true);
                    return m;
                }
            }
        }
        return null;
    }

    static boolean fits(Class<?> p, Object a) {
        if (a == null) {
            return !p.isPrimitive();
        }
        if (p.isAssignableFrom(a.getClass())) {
            return true;
        }
        if (p.isPrimitive()) {
            return (p == int.class && a instanceof Integer) || (p == long.class && a instanceof Long)
                    || (p == double.class && a instanceof Double) || (p == float.class && a instanceof Float)
                    || (p == boolean.class && a instanceof Boolean) || (p == char.class && a instanceof Character)
                    || (p == short.class && a instanceof Short) || (p == byte.class && a instanceof Byte);
        }
        return false;
    }

    static double callDouble(Object target, String name) {
        Object r = call(target, name);
        return r instanceof Number ? ((Number) r).doubleValue() : 0.0;
    }

    static int callInt(Object target, String name) {
        Object r = call(target, name);
        return r instanceof Number ? ((Number) r).intValue() : 0;
    }

    static boolean callBoolean(Object target, String name) {
        Object r = call(target, name);
        return r instanceof Boolean && (Boolean) r;
    }

    static String callString(Object target, String name) {
        Object r = call(target, name);
        return r == null ? "" : String.valueOf(r);
    }

    static Class<?> c(String name) {
        return classForName(name);
    }

    static Object value(Object target, String name) {
        Object r = call(target, name);
        return r != null ? r : field(target, name);
    }

    static boolean b(Object target, String name) {
        return Boolean.TRUE.equals(value(target, name));
    }

    static int i(Object target, String name) {
        Object r = value(target, name);
        return r instanceof Number ? ((Number) r).intValue() : 0;
    }

    static double d(Object target, String name) {
        Object r = value(target, name);
        return r instanceof Number ? ((Number) r).doubleValue() : 0.0;
    }

    static String s(Object target, String name) {
        Object r = value(target, name);
        return r == null ? "" : String.valueOf(r);
    }

    static void msg(Object player, String text, boolean actionBar) {
        sendMessage(player, text, actionBar);
    }

    static Object component(String text) {
        return TechLanguage.component(text);
    }

    static void sendMessage(Object player, String text, boolean actionBar) {
        callVoid(player, "displayClientMessage", component(text), actionBar);
    }

    static String registryPath(Object value) {
        try {
            Class<?> registries = classForName(value.getClass().getName().contains("Block")
                    ? "net.minecraft.core.registries.BuiltInRegistries"
                    : "net.minecraft.core.registries.BuiltInRegistries");
            Object registry = field(registries, value.getClass().getName().contains("Block") ? "BLOCK" : "ITEM");
            Object key = call(registry, "getKey", value);
            return key == null ? "" : callString(key, "getPath");
        } catch (Throwable ignored) {
            return "";
        }
    }
}
