// Stand-in written for running this mod here; not the real game code.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.phys.AABB;

// A block's shape as one box in block-local coordinates (0..1), or none.
public class VoxelShape {
    public static final VoxelShape EMPTY = new VoxelShape(null);
    public static final VoxelShape BLOCK = new VoxelShape(new AABB(0, 0, 0, 1, 1, 1));
    private final AABB box;

    public VoxelShape(AABB box) { this.box = box; }

    public AABB box() { return box; }
    public boolean m_83281_() { return box == null; }
}
