// Stand-in for Minecraft 1.21.1 net.minecraft.world.damagesource.DamageSource (not the real game): a damage kind with its direct and causing entity.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final String msgId;
    private final Entity directEntity;
    private final Entity causingEntity;

    public DamageSource(String msgId, Entity directEntity, Entity causingEntity) {
        this.msgId = msgId;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public String getMsgId() {
        return msgId;
    }

    /** The entity that caused the damage (the shooter, the attacker). */
    public Entity getEntity() {
        return causingEntity;
    }

    /** The entity that landed the hit (the arrow, the attacker). */
    public Entity getDirectEntity() {
        return directEntity;
    }

    @Override
    public String toString() {
        return "DamageSource (" + msgId + ")";
    }
}
