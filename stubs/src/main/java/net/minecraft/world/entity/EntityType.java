// Stand-in for Minecraft 1.21.1 net.minecraft.world.entity.EntityType (not the real game): an entity kind with its factory and size.
package net.minecraft.world.entity;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public static final EntityType<Display.BlockDisplay> BLOCK_DISPLAY = new EntityType<>("block_display", Display.BlockDisplay::new, 0.0F, 0.0F);
    public static final EntityType<Display.ItemDisplay> ITEM_DISPLAY = new EntityType<>("item_display", Display.ItemDisplay::new, 0.0F, 0.0F);
    public static final EntityType<Display.TextDisplay> TEXT_DISPLAY = new EntityType<>("text_display", Display.TextDisplay::new, 0.0F, 0.0F);
    public static final EntityType<ItemEntity> ITEM = new EntityType<>("item", ItemEntity::new, 0.25F, 0.25F);
    public static final EntityType<Player> PLAYER = new EntityType<>("player", null, 0.6F, 1.8F);

    private final String name;
    private final EntityFactory<T> factory;
    private final float width;
    private final float height;

    public EntityType(String name, EntityFactory<T> factory, float width, float height) {
        this.name = name;
        this.factory = factory;
        this.width = width;
        this.height = height;
    }

    /** A new entity of this type in the level, or null for types that cannot be made this way. */
    public T create(Level level) {
        // Unlike the game, where create also gives null when the type's feature flags are not
        // enabled in the level, this stub makes no such check.
        return factory == null ? null : factory.create(this, level);
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public Component getDescription() {
        return Component.translatable("entity.minecraft." + name);
    }

    @Override
    public String toString() {
        return "minecraft:" + name;
    }

    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }
}
