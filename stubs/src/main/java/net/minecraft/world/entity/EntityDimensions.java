// Stand-in written for running this mod here; not the real game code.
package net.minecraft.world.entity;

import net.minecraft.world.phys.AABB;

public record EntityDimensions(float width, float height, boolean fixed) {
    public static EntityDimensions m_20395_(float width, float height) { return new EntityDimensions(width, height, false); }

    public AABB makeBoundingBox(double x, double y, double z) {
        double w = width / 2.0D;
        return new AABB(x - w, y, z - w, x + w, y + height, z + w);
    }
}
