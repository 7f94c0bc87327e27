// Stand-in for Minecraft 1.21.1 net.minecraft.core.registries.BuiltInRegistries (not the real game): the game's registries, vanilla entries under minecraft: ids.
package net.minecraft.core.registries;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Locale;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.material.Fluid;

public class BuiltInRegistries {
    /** Every registry, under its key's id. */
    public static final Registry<Registry<?>> REGISTRY =
            new Registry<>(ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("minecraft", "root")));
    public static final Registry<Fluid> FLUID = make(Registries.FLUID);
    public static final Registry<Block> BLOCK = make(Registries.BLOCK);
    public static final Registry<Item> ITEM = make(Registries.ITEM);
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = make(Registries.BLOCK_ENTITY_TYPE);
    public static final Registry<MenuType<?>> MENU = make(Registries.MENU);
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = make(Registries.CREATIVE_MODE_TAB);

    static {
        bootStrap();
    }

    /** Puts the vanilla holders' constants (Blocks.AIR, Items.BUCKET, ...) in under minecraft:<field name>; again-safe. */
    public static void bootStrap() {
        addConstants(BLOCK, Block.class, "net.minecraft.world.level.block.Blocks");
        addConstants(ITEM, Item.class, "net.minecraft.world.item.Items");
    }

    private static <T> Registry<T> make(ResourceKey<Registry<T>> key) {
        return Registry.register(REGISTRY, key.location(), new Registry<>(key));
    }

    private static <T> void addConstants(Registry<T> registry, Class<T> type, String holder) {
        try {
            for (Field field : Class.forName(holder).getFields()) {
                if (!Modifier.isStatic(field.getModifiers())) continue;
                if (!type.isAssignableFrom(field.getType())) continue;
                T value = type.cast(field.get(null));
                ResourceLocation id = ResourceLocation.fromNamespaceAndPath("minecraft", field.getName().toLowerCase(Locale.ROOT));
                // A constant still null here is one whose holder is being set up right now.
                if (value != null && registry.getKey(value) == null && !registry.containsKey(id)) {
                    Registry.register(registry, id, value);
                }
            }
        } catch (ReflectiveOperationException ignored) {
            // no such holder in the stand-in
        }
    }
}
