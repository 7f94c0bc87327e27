/*
 * Reflection helper that finds classes, methods, fields and constructors by name, caches most
 * lookups in concurrent maps and wraps reflective failures in IllegalStateException. A Class
 * passed as the target means a static member: the lookup uses that class and the call gets a null
 * receiver. Arguments match parameters by boxed isInstance, so an Integer fits an int parameter
 * but is never widened to fit a double one.
 */
package com.lanlanex.mod.tech;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class TechAccess {
    private TechAccess() {
    }

    /**
     * Cache key made of the owner class, the member name and the arguments' runtime classes; field
     * keys use an empty list.
     */
    private record Key(Class<?> type, String name, List<Class<?>> args) {
    }

    /**
     * Once a method is found for a key, later calls with the same runtime argument classes reuse
     * it without searching again.
     */
    private static final Map<Key, Method> METHODS = new ConcurrentHashMap<>();
    private static final Map<String, Class<?>> TYPES = new ConcurrentHashMap<>();
    private static final Map<Key, Field> FIELDS = new ConcurrentHashMap<>();
    private static final Set<String> LOGGED = ConcurrentHashMap.newKeySet();

    public static Class<?> type(String name) {
        // computeIfAbsent stores nothing when the function throws, so a missing class is looked up
        // again on every call.
        return TYPES.computeIfAbsent(name, value -> {
            try {
                return Class.forName(value);
            } catch (ReflectiveOperationException exception) {
                throw new IllegalStateException(value, exception);
            }
        });
    }

    private static List<Class<?>> types(Object[] args) {
        // A null argument is recorded as Void.class, so calls with nulls in the same positions
        // share one cache entry.
        return Arrays.stream(args).map(value -> value == null ? Void.class : value.getClass()).toList();
    }

    /**
     * Maps each primitive to its wrapper so isInstance works on boxed arguments; the only
     * primitive left over, void, maps to Void.class.
     */
    private static Class<?> boxed(Class<?> type) {
        if (!type.isPrimitive()) return type;
        if (type==int.class) return Integer.class;
        if (type==float.class) return Float.class;
        if (type==double.class) return Double.class;
        if (type==long.class) return Long.class;
        if (type==boolean.class) return Boolean.class;
        if (type==byte.class) return Byte.class;
        if (type==short.class) return Short.class;
        if (type==char.class) return Character.class;
        return Void.class;
    }

    private static boolean fits(Class<?>[] parameters, Object[] args) {
        if (parameters.length!= args.length) return false;
        for (int i = 0; i < parameters.length; i++) {
            // A null argument fits any reference parameter but no primitive one. Otherwise,
            // Integer 5 fits int or Integer parameters but not long or double ones.
            if (args[i] == null ? parameters[i].isPrimitive() : !boxed(parameters[i]).isInstance(args[i])) return false;
        }
        return true;
    }

    /**
     * Throws NullPointerException with the member name when the target is null. If several
     * overloads fit the same arguments, the first one found is used.
     */
    public static Object call(Object target, String name, Object... args) {
        Objects.requireNonNull(target, name);
        Class<?> owner = target instanceof Class<?> value ? value : target.getClass();
        Key key = new Key(owner, name, types(args));
        Method method = METHODS.computeIfAbsent(key, ignored -> {
            // Walks the declared methods, private ones included, from the runtime class up through
            // every superclass.
            for (Class<?> current = owner; current != null; current = current.getSuperclass()) {
                for (Method candidate : current.getDeclaredMethods()) {
                    if (candidate.getName().equals(name)&&fits(candidate.getParameterTypes(), args)) {
                        candidate.setAccessible(true);
                        return candidate;
                    }
                }
            }
            // Fallback for public methods that are not declared anywhere in the superclass chain,
            // such as interface default methods.
            for (Method candidate : owner.getMethods()) {
                if (candidate.getName().equals(name)&&fits(candidate.getParameterTypes(), args)) return candidate;
            }
            throw new IllegalStateException("Missing method "+owner.getName()+"."+name+types(args));
        });
        try {
            return method.invoke(target instanceof Class ? null : target, args);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException(owner.getName()+"."+name, exception);
        }
    }

    /**
     * Not cached: constructors are searched on every call, and the first declared constructor
     * whose parameters fit is used.
     */
    public static Object make(String name, Object... args) {
        for (Constructor<?> constructor : type(name).getDeclaredConstructors()) {
            if (fits(constructor.getParameterTypes(), args)) {
                try {
                    constructor.setAccessible(true);
                    return constructor.newInstance(args);
                } catch (ReflectiveOperationException exception) {
                    throw new IllegalStateException(name, exception);
                }
            }
        }
        throw new IllegalStateException("Missing constructor "+name+types(args));
    }

    public static Object field(Object target, String name) {
        Class<?> owner = target instanceof Class<?> value ? value : target.getClass();
        // The search goes up through superclasses, so a field declared on a parent is found from a
        // subclass target.
        Field field = FIELDS.computeIfAbsent(new Key(owner, name, List.of()), ignored -> {
            for (Class<?> current = owner; current != null; current = current.getSuperclass()) {
                try {
                    Field value = current.getDeclaredField(name);
                    value.setAccessible(true);
                    return value;
                } catch (NoSuchFieldException ignoredError) {
                    // keep searching in the superclass
                }
            }
            throw new IllegalStateException("Missing field "+owner.getName()+"."+name);
        });
        try {
            return field.get(target instanceof Class ? null : target);
        } catch (IllegalAccessException exception) {
            throw new IllegalStateException(exception);
        }
    }

    public static Object constant(String owner, String name) {
        return field(type(owner), name);
    }

    public static void setField(Object target, String name, Object value) {
        // Run only to fill the cache, so the FIELDS.get below cannot return null.
        field(target, name);
        Class<?> owner = target instanceof Class<?> type ? type : target.getClass();
        try {
            // Field.set unboxes as needed, so an Integer can be stored into an int field.
            FIELDS.get(new Key(owner, name, List.of())).set(target instanceof Class ? null : target, value);
        } catch (IllegalAccessException exception) {
            throw new IllegalStateException(exception);
        }
    }

    public static boolean yes(Object value) {
        // Only Boolean.TRUE counts; null and any other value give false.
        return Boolean.TRUE.equals(value);
    }

    public static int integer(Object value) {
        // Truncates fractional values and throws on null or on anything that is not a Number.
        return ((Number) value).intValue();
    }

    public static long time(Object level) {
        return ((Number) call(level, "getGameTime")).longValue();
    }

    public static void report(String id, Throwable throwable) {
        // Prints only the first report for each id, so a failure that repeats every frame is
        // logged once.
        if (LOGGED.add(id)) {
            System.err.println("[Oblecat Field Systems] "+id+": "+throwable);
            throwable.printStackTrace(System.err);
        }
    }
}
