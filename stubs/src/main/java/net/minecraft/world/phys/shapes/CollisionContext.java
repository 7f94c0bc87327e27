// Stand-in for Minecraft 1.21.1 net.minecraft.world.phys.shapes.CollisionContext (not the real game): who asks for a collision shape.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;

public interface CollisionContext {
    static CollisionContext empty() {
        return new EntityCollisionContext(null);
    }

    static CollisionContext of(Entity entity) {
        return new EntityCollisionContext(entity);
    }
}
