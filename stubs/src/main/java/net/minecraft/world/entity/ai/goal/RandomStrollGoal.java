// Stand-in written for running this mod here; not the real game code.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.phys.Vec3;

public class RandomStrollGoal extends Goal {
    protected final PathfinderMob mob;
    protected final double speedModifier;
    protected final int interval;
    protected double wantedX, wantedY, wantedZ;

    public RandomStrollGoal(PathfinderMob mob, double speedModifier) { this(mob, speedModifier, 120); }

    public RandomStrollGoal(PathfinderMob mob, double speedModifier, int interval) {
        this.mob = mob; this.speedModifier = speedModifier; this.interval = interval;
        m_7021_(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean m_8036_() {
        // The game also refuses to start once the mob has gone 100 or more ticks without action;
        // this stub has no such check.
        if (!mob.m_20197_().isEmpty() || mob.getRandom().m_188503_(interval) != 0) return false;
        Vec3 pos = getPosition();
        if (pos == null) return false;
        wantedX = pos.f_82479_; wantedY = pos.f_82480_; wantedZ = pos.f_82481_;
        return true;
    }

    protected Vec3 getPosition() { return DefaultRandomPos.m_148403_(mob, 10, 7); }

    @Override public boolean m_8045_() { return !mob.m_21573_().m_26571_() && mob.m_20197_().isEmpty(); }
    @Override public void m_8056_() { mob.m_21573_().m_26519_(wantedX, wantedY, wantedZ, speedModifier); }
    @Override public void m_8041_() { mob.m_21573_().m_26573_(); }
}
