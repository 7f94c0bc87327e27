/*
 * A block display entity that answers false to shouldBeSaved, so it is not kept when its chunk is
 * saved.
 */
package com.lanlanex.mod.tech;

import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public final class TransientBeamDisplay extends Display.BlockDisplay {

    public TransientBeamDisplay(EntityType<?> type, Level world) {
        super(type, world);
    }

    /**
     * A false value keeps this entity out of saved world data.
     */
    @Override
    public boolean shouldBeSaved() {
        return false;
    }
}
