// Stand-in for Minecraft 1.21.1 net.minecraft.world.phys.shapes.EntityCollisionContext (not the real game): a collision query made for one entity, or none.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;

public class EntityCollisionContext implements CollisionContext {
    private final Entity entity;

    protected EntityCollisionContext(Entity entity) {
        this.entity = entity;
    }

    public Entity getEntity() {
        return entity;
    }
}
