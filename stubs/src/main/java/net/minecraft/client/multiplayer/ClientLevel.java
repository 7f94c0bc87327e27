// Stand-in for Minecraft 1.21.1 net.minecraft.client.multiplayer.ClientLevel (not the real game): the client's view of a server level: same blocks and entities, isClientSide true.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel(Level shown) {
        super(shown);
    }

    public Iterable<Entity> entitiesForRendering() {
        ArrayList<Entity> shown = new ArrayList<>();
        for (Entity entity : entities) if (!entity.isRemoved()) shown.add(entity);
        return shown;
    }
}
