// Stand-in written for running this mod here; not the real game code.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final DamageType type;
    private final Entity causingEntity;

    /**
     * Drops directEntity, unlike Minecraft, which also keeps it.
     */
    public DamageSource(DamageType type, Entity directEntity, Entity causingEntity) {
        this.type = type; this.causingEntity = causingEntity;
    }

    public DamageType type() { return type; }
    public Entity m_7639_() { return causingEntity; }
    public boolean m_276093_(DamageType other) { return type.equals(other); }

    @Override public String toString() { return type.id() + (causingEntity != null ? " by " + causingEntity : ""); }
}
