// Stand-in written for running this mod here; not the real game code.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class TamableAnimal extends AgeableMob {
    private UUID ownerUUID;
    private boolean tame, orderedToSit;

    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) { super(type, level); }

    public boolean m_21824_() { return tame; }
    public void m_7105_(boolean tame) { this.tame = tame; }
    public UUID m_21805_() { return ownerUUID; }
    public void m_21816_(UUID owner) { this.ownerUUID = owner; }
    public LivingEntity m_269323_() {
        if (ownerUUID == null || !(m_9236_() instanceof ServerLevel level)) return null;
        return level.m_8791_(ownerUUID) instanceof LivingEntity owner ? owner : null;
    }
    public boolean m_21830_(LivingEntity entity) { return entity != null && entity.m_20148_().equals(ownerUUID); }
    public boolean m_21827_() { return orderedToSit; }
    public void m_21839_(boolean sit) { this.orderedToSit = sit; }
    public boolean m_6898_(ItemStack stack) { return false; }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        if (ownerUUID != null) tag.m_128362_("Owner", ownerUUID);
        tag.m_128379_("Sitting", orderedToSit);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Without an Owner tag this clears the owner and the tame flag; the game leaves both
        // unchanged and also accepts an owner name string.
        ownerUUID = tag.m_128403_("Owner") ? tag.m_128342_("Owner") : null;
        tame = ownerUUID != null;
        orderedToSit = tag.m_128471_("Sitting");
    }
}
