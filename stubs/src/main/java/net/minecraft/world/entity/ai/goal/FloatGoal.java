// Stand-in written for running this mod here; not the real game code.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.entity.Mob;

public class FloatGoal extends Goal {
    private final Mob mob;

    public FloatGoal(Mob mob) {
        this.mob = mob;
        m_7021_(EnumSet.of(Flag.JUMP));
        mob.m_21573_().m_7008_(true);
    }

    /**
     * Lava is never checked here, unlike Minecraft, which also floats in lava.
     */
    @Override public boolean m_8036_() { return mob.m_20072_(); }
    @Override public void m_8037_() { if (mob.getRandom().m_188503_(10) < 8) mob.m_21569_().m_24901_(); }
}
