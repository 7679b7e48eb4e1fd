/*
 * Picks a ground position near a point where a given entity can stand, returning null if none is
 * found. findSurface tries the exact centre when the minimum radius is zero, then samples random
 * points at a random angle and a radius between the bounds, maps each to the top surface block of
 * its column and tests it with isSafeGround. That test checks the world border and height limits,
 * the floor block or 3x3 floor, fluid at the spot, the entity's hitbox at the new place and,
 * optionally, a wider box for a trap and its occupant.
 */
package com.beldeza.tomjerrycursed.util;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

public final class SafeSurfacePositioning {

    private SafeSurfacePositioning() {
    }

    @Nullable
    public static BlockPos findSurface(ServerLevel level, Entity entity, double centerX, double centerZ,
                                       int minimumRadius, int maximumRadius, int attempts,
                                       boolean requireTrapFootprint) {
        // Negative minimums become 0, and a maximum below the minimum is raised to it; for example
        // min 5 and max 2 give a fixed radius of 5.
        int minRadius = Math.max(0, minimumRadius);
        int maxRadius = Math.max(minRadius, maximumRadius);

        // The centre check does not use up one of the attempts; with attempts of zero or less it
        // is the only check made.
        if (minRadius == 0) {
            BlockPos center = surfaceAt(level, centerX, centerZ);
            if (isSafeGround(level, entity, center, requireTrapFootprint)) {
                return center;
            }
        }

        for (int attempt = 0; attempt < attempts; attempt++) {
            double angle = ModRandom.nextDouble() * Math.PI * 2.0D;
            // The bound is the span plus one so the maximum is reachable: min 3 and max 6 give
            // radii 3 to 6.
            int radius = minRadius + ModRandom.nextInt(maxRadius - minRadius + 1);
            double x = centerX + Math.cos(angle) * radius;
            double z = centerZ + Math.sin(angle) * radius;
            BlockPos candidate = surfaceAt(level, x, z);
            if (isSafeGround(level, entity, candidate, requireTrapFootprint)) {
                return candidate;
            }
        }

        return null;
    }

    public static boolean isSafeGround(ServerLevel level, Entity entity, BlockPos target, boolean requireTrapFootprint) {
        // Rejects spots outside the world border, at or below the minimum build height, or whose
        // two blocks above would reach the top build limit.
        if (!level.m_6857_().m_61937_(target)
                || target.m_123342_() <= level.m_141937_()
                || target.m_123342_() + 2 >= level.m_151558_()) {
            return false;
        }

        // Radius 1 tests the 3x3 blocks under the target, radius 0 only the block directly below.
        int floorRadius = requireTrapFootprint ? 1 : 0;
        for (int dx = -floorRadius; dx <= floorRadius; dx++) {
            for (int dz = -floorRadius; dz <= floorRadius; dz++) {
                BlockPos floorPos = target.m_7918_(dx, -1, dz);
                BlockState floor = level.m_8055_(floorPos);
                // A floor block fails if it holds fluid, belongs to either of two tags, is one of
                // five listed blocks, or lacks a sturdy top face.
                if (!floor.m_60819_().m_76178_()
                        || floor.m_204336_(BlockTags.f_13035_)
                        || floor.m_204336_(BlockTags.f_13106_)
                        || floor.m_60713_(Blocks.f_50450_)
                        || floor.m_60713_(Blocks.f_50128_)
                        || floor.m_60713_(Blocks.f_50683_)
                        || floor.m_60713_(Blocks.f_50684_)
                        || floor.m_60713_(Blocks.f_152499_)
                        || !floor.m_60783_(level, floorPos, Direction.UP)) {
                    return false;
                }
            }
        }

        if (!level.m_6425_(target).m_76178_()) {
            return false;
        }

        double x = target.m_123341_() + 0.5D;
        double y = target.m_123342_();
        double z = target.m_123343_() + 0.5D;
        // Moves the entity's current box so its feet sit at the block centre on top of the floor,
        // keeping its size.
        AABB entitySpace = entity.m_20191_().m_82386_(x - entity.m_20185_(), y - entity.m_20186_(), z - entity.m_20189_());
        if (!level.m_45756_(entity, entitySpace)) {
            return false;
        }

        if (requireTrapFootprint) {
            // A box 1.84 wide and 1.85 tall centred on the block, tested with no entity passed in.
            AABB trapAndJerrySpace = new AABB(x - 0.92D, y, z - 0.92D, x + 0.92D, y + 1.85D, z + 0.92D);
            if (!level.m_45756_(null, trapAndJerrySpace)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Coordinates are floored, so x of -0.5 maps to block -1; the heightmap gives the first y
     * above the highest motion-blocking non-leaf block.
     */
    private static BlockPos surfaceAt(ServerLevel level, double x, double z) {
        int blockX = (int) Math.floor(x);
        int blockZ = (int) Math.floor(z);
        int blockY = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, blockX, blockZ);
        return new BlockPos(blockX, blockY, blockZ);
    }
}
