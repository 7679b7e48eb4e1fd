// Stand-in written for running this mod here; not the real game code.
package net.minecraft.world.entity.ai.util;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

public final class DefaultRandomPos {
    // A random block-centre spot within horizontal/vertical range of the mob.
    public static Vec3 m_148403_(PathfinderMob mob, int horizontal, int vertical) { return pick(mob, horizontal, vertical, null); }

    // As above, but only on the side facing away from the given position.
    public static Vec3 m_148407_(PathfinderMob mob, int horizontal, int vertical, Vec3 awayFrom) {
        return pick(mob, horizontal, vertical, mob.m_20182_().m_82546_(awayFrom));
    }

    /**
     * Spots are never tested for footing, unlike Minecraft.
     */
    private static Vec3 pick(PathfinderMob mob, int horizontal, int vertical, Vec3 direction) {
        RandomSource random = mob.getRandom();
        for (int attempt = 0; attempt < 10; attempt++) {
            int dx = random.m_188503_(2 * horizontal + 1) - horizontal;
            int dy = random.m_188503_(2 * vertical + 1) - vertical;
            int dz = random.m_188503_(2 * horizontal + 1) - horizontal;
            if (dx == 0 && dz == 0) continue;
            if (direction != null && dx * direction.f_82479_ + dz * direction.f_82481_ < 0.0D) continue;
            return new Vec3(Math.floor(mob.m_20185_()) + dx + 0.5D, Math.floor(mob.m_20186_()) + dy, Math.floor(mob.m_20189_()) + dz + 0.5D);
        }
        return null;
    }

    private DefaultRandomPos() {}
}
