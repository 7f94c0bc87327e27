// Stand-in for FML's mod loading (not the real loader): makes the mod bus, constructs the @Mod class, registers its @EventBusSubscriber classes and posts the registry and setup events.
package net.neoforged.fml.loading;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class StandInLoader {
    /** A mod is loaded once per process: its registers and registries are static. */
    private static final Map<Class<?>, StandInLoader> LOADED = new HashMap<>();

    private final String modId;
    private final IEventBus modBus = BusBuilder.builder().build();
    private final List<Class<?>> subscribers;
    private boolean client;

    private StandInLoader(Class<?> modClass) {
        Mod annotation = modClass.getAnnotation(Mod.class);
        if (annotation == null) {
            throw new IllegalArgumentException(modClass + " has no @Mod");
        }
        this.modId = annotation.value();
        this.subscribers = findSubscribers(modClass);
    }

    /**
     * Loads the mod: common parts the first time, client parts the first time client is true.
     */
    public static synchronized void load(Class<?> modClass, boolean client) {
        StandInLoader loader = LOADED.get(modClass);
        if (loader == null) {
            loader = new StandInLoader(modClass);
            loader.loadCommon(modClass, client);
            LOADED.put(modClass, loader);
        }
        if (client && !loader.client) {
            loader.loadClient();
        }
    }

    private void loadCommon(Class<?> modClass, boolean withClient) {
        this.client = withClient;
        construct(modClass, withClient ? Dist.CLIENT : Dist.DEDICATED_SERVER);
        registerSubscribers(withClient ? Dist.CLIENT : Dist.DEDICATED_SERVER, false);
        BuiltInRegistries.bootStrap();
        // Fluids come before blocks: liquid blocks are made from their fluid.
        List<Registry<?>> order = Arrays.asList(BuiltInRegistries.FLUID, NeoForgeRegistries.FLUID_TYPES, BuiltInRegistries.BLOCK,
                BuiltInRegistries.ITEM, BuiltInRegistries.BLOCK_ENTITY_TYPE, BuiltInRegistries.MENU, BuiltInRegistries.CREATIVE_MODE_TAB);
        for (Registry<?> registry : order) {
            modBus.post(new RegisterEvent(registry.key(), registry));
        }
        modBus.post(new FMLCommonSetupEvent()).runEnqueuedWork();
        modBus.post(new RegisterPayloadHandlersEvent());
        if (withClient) {
            postClientEvents();
        }
    }

    private void loadClient() {
        // Loaded before without a client: only the client-only subscribers are new.
        client = true;
        registerSubscribers(Dist.CLIENT, true);
        postClientEvents();
    }

    private void postClientEvents() {
        modBus.post(new FMLClientSetupEvent()).runEnqueuedWork();
        modBus.post(new RegisterMenuScreensEvent());
        modBus.post(new EntityRenderersEvent.AddLayers(Minecraft.getInstance().getEntityRenderDispatcher().getSkinMap()));
    }

    private Object construct(Class<?> modClass, Dist dist) {
        for (Constructor<?> constructor : modClass.getDeclaredConstructors()) {
            Class<?>[] types = constructor.getParameterTypes();
            Object[] args = new Object[types.length];
            boolean fits = true;
            for (int i = 0; i < types.length && fits; i++) {
                if (types[i] == IEventBus.class) args[i] = modBus;
                else if (types[i] == Dist.class) args[i] = dist;
                else fits = false;
            }
            if (fits) {
                try {
                    constructor.setAccessible(true);
                    return constructor.newInstance(args);
                } catch (InvocationTargetException e) {
                    throw new IllegalStateException("Constructing " + modClass.getName() + " failed", e.getCause());
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        // Only IEventBus and Dist parameters are filled, so a constructor also taking the mod's
        // ModContainer, which FML can pass, fails here.
        throw new IllegalStateException(modClass.getName() + " has no constructor taking only IEventBus and Dist");
    }

    /** Registers the subscribers whose Dist applies; onlyClientOnly picks those that are not also for the server. */
    private void registerSubscribers(Dist dist, boolean onlyClientOnly) {
        for (Class<?> type : subscribers) {
            EventBusSubscriber annotation = type.getAnnotation(EventBusSubscriber.class);
            List<Dist> dists = Arrays.asList(annotation.value());
            if (!dists.contains(dist) || onlyClientOnly && dists.contains(Dist.DEDICATED_SERVER)) {
                continue;
            }
            (annotation.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(type);
        }
    }

    /** The classes in the mod class's package (and below) marked @EventBusSubscriber for this mod id. */
    private List<Class<?>> findSubscribers(Class<?> modClass) {
        // Subscribers are found by scanning the mod class's package through its class loader,
        // while FML reads them from the mod file's annotation scan data.
        ClassLoader loader = modClass.getClassLoader();
        String packagePath = modClass.getPackageName().replace('.', '/');
        List<String> names = new ArrayList<>();
        try {
            Enumeration<URL> roots = loader.getResources(packagePath);
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if (root.getProtocol().equals("jar")) {
                    JarURLConnection connection = (JarURLConnection) root.openConnection();
                    connection.setUseCaches(false);
                    try (JarFile jar = connection.getJarFile()) {
                        for (JarEntry entry : Collections.list(jar.entries())) {
                            if (entry.getName().startsWith(packagePath + "/")) names.add(entry.getName());
                        }
                    }
                } else {
                    Path dir = Paths.get(root.toURI());
                    Path base = dir;
                    for (int i = 0; i < packagePath.split("/").length; i++) base = base.getParent();
                    Path classRoot = base;
                    try (Stream<Path> files = Files.walk(dir)) {
                        files.filter(Files::isRegularFile)
                                .forEach(file -> names.add(classRoot.relativize(file).toString().replace(File.separatorChar, '/')));
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Cannot scan " + packagePath, e);
        }
        List<Class<?>> found = new ArrayList<>();
        for (String name : names) {
            if (!name.endsWith(".class") || name.endsWith("module-info.class") || name.endsWith("package-info.class")) continue;
            String className = name.substring(0, name.length() - ".class".length()).replace('/', '.');
            try {
                Class<?> type = Class.forName(className, false, loader);
                EventBusSubscriber annotation = type.getAnnotation(EventBusSubscriber.class);
                if (annotation != null && annotation.modid().equals(modId) && !found.contains(type)) found.add(type);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        found.sort((a, b) -> a.getName().compareTo(b.getName()));
        return found;
    }
}
