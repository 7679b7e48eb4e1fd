// Stand-in written for running this mod here; not the real game code.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class ClipContext {
    final Vec3 from, to;
    private final Block block;
    private final Fluid fluid;
    private final Entity entity;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from; this.to = to; this.block = block; this.fluid = fluid; this.entity = entity;
    }

    // COLLIDER and VISUAL stop at blocks with a collision shape, OUTLINE at any block but air;
    // fluids stop the ray unless NONE.
    boolean stopsAt(Level level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        boolean solid = block == Block.OUTLINE ? !state.m_60795_() : !state.m_60812_(level, pos).m_83281_();
        // SOURCE_ONLY stops at flowing fluid too, unlike the game.
        return solid || fluid != Fluid.NONE && !state.m_60819_().m_76178_();
    }

    public enum Block { COLLIDER, OUTLINE, VISUAL }

    public enum Fluid { NONE, SOURCE_ONLY, ANY }
}
