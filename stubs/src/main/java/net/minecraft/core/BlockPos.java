// Stand-in written for running this mod here; not the real game code.
package net.minecraft.core;

import java.util.stream.IntStream;
import java.util.stream.Stream;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class BlockPos extends Vec3i {
    public static final BlockPos f_121853_ = new BlockPos(0, 0, 0);

    public BlockPos(int x, int y, int z) { super(x, y, z); }

    public static BlockPos m_274561_(double x, double y, double z) { return new BlockPos(Mth.m_14107_(x), Mth.m_14107_(y), Mth.m_14107_(z)); }
    public static BlockPos m_274446_(Vec3 v) { return m_274561_(v.f_82479_, v.f_82480_, v.f_82481_); }

    // Packed as x (26 bits) | z (26 bits) | y (12 bits).
    public long m_121878_() {
        return ((long) m_123341_() & 0x3FFFFFFL) << 38 | ((long) m_123343_() & 0x3FFFFFFL) << 12 | ((long) m_123342_() & 0xFFFL);
    }
    public static BlockPos m_122022_(long packed) {
        return new BlockPos((int) (packed >> 38), (int) (packed << 52 >> 52), (int) (packed << 26 >> 38));
    }

    public BlockPos m_7918_(int dx, int dy, int dz) {
        return dx == 0 && dy == 0 && dz == 0 ? this : new BlockPos(m_123341_() + dx, m_123342_() + dy, m_123343_() + dz);
    }
    public BlockPos m_7494_() { return m_6630_(1); }
    public BlockPos m_6630_(int n) { return m_5484_(Direction.UP, n); }
    public BlockPos m_7495_() { return m_5484_(Direction.DOWN, 1); }
    public BlockPos m_121945_(Direction d) { return m_5484_(d, 1); }
    public BlockPos m_5484_(Direction d, int n) {
        Vec3i s = d.m_122436_();
        return m_7918_(s.m_123341_() * n, s.m_123342_() * n, s.m_123343_() * n);
    }
    public BlockPos m_7949_() { return this; }

    /**
     * Yields a fresh BlockPos per cell, x fastest then z then y; the game reuses one mutable
     * position and steps x, then y, then z.
     */
    public static Stream<BlockPos> m_121921_(AABB box) {
        int x0 = Mth.m_14107_(box.f_82288_), y0 = Mth.m_14107_(box.f_82289_), z0 = Mth.m_14107_(box.f_82290_);
        int x1 = Mth.m_14107_(box.f_82291_), y1 = Mth.m_14107_(box.f_82292_), z1 = Mth.m_14107_(box.f_82293_);
        return IntStream.rangeClosed(y0, y1).boxed().flatMap(y -> IntStream.rangeClosed(z0, z1).boxed()
                .flatMap(z -> IntStream.rangeClosed(x0, x1).mapToObj(x -> new BlockPos(x, y, z))));
    }
}
