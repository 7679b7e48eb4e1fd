// Stand-in written for running this mod here; not the real game code.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;

public class SitWhenOrderedToGoal extends Goal {
    private final TamableAnimal mob;

    public SitWhenOrderedToGoal(TamableAnimal mob) {
        this.mob = mob;
        m_7021_(EnumSet.of(Flag.JUMP, Flag.MOVE));
    }

    @Override public boolean m_8045_() { return mob.m_21827_(); }

    @Override
    public boolean m_8036_() {
        if (!mob.m_21824_() || mob.m_20072_() || !mob.m_20096_()) return false;
        LivingEntity owner = mob.m_269323_();
        if (owner == null) return true;
        if (mob.m_20280_(owner) < 144.0D && owner.getLastHurtByMob() != null) return false;
        return mob.m_21827_();
    }

    /**
     * Only stops navigation; the game also sets the sitting pose here and clears it when the goal
     * stops.
     */
    @Override public void m_8056_() { mob.m_21573_().m_26573_(); }
}
