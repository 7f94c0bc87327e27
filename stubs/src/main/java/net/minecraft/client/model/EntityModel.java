// Stand-in for Minecraft 1.21.1 net.minecraft.client.model.EntityModel (not the real game): the model an entity renderer draws (no geometry).
package net.minecraft.client.model;

import net.minecraft.world.entity.Entity;

public abstract class EntityModel<T extends Entity> {
    public boolean young;
}
