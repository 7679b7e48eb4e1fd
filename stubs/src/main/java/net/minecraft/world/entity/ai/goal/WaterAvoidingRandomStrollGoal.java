// Stand-in written for running this mod here; not the real game code.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

public class WaterAvoidingRandomStrollGoal extends RandomStrollGoal {
    public WaterAvoidingRandomStrollGoal(PathfinderMob mob, double speedModifier) { super(mob, speedModifier); }

    // Out of water it keeps to spots without fluid (a few tries); in water any spot will do.
    @Override
    protected Vec3 getPosition() {
        // In water Minecraft first looks for land, 15 blocks out.
        if (mob.m_20072_()) return super.getPosition();
        for (int attempt = 0; attempt < 5; attempt++) {
            Vec3 pos = super.getPosition();
            if (pos != null && mob.m_9236_().m_6425_(BlockPos.m_274446_(pos)).m_76178_()) return pos;
        }
        return null;
    }
}
