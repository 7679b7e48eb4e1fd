/*
 * Digs a small cheese-brick hideout into solid ground near the feature's origin. Up to 24 random
 * wall positions are tried; canCarve needs open air just outside the wall and solid, breakable
 * blocks along the inward line, and carveHideout then digs a tunnel into a walled room and places
 * a trapdoor outside the entrance. The method returns true only when a hideout was carved.
 */
package com.beldeza.tomjerrycursed.worldgen;

import com.mojang.serialization.Codec;
import com.beldeza.tomjerrycursed.block.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

public final class MouseHideoutFeature extends Feature<NoneFeatureConfiguration> {

    public MouseHideoutFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean m_142674_(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.m_159774_();
        RandomSource random = context.m_225041_();
        BlockPos origin = context.m_159777_();
        // The four horizontal directions, one of which is picked as the side facing open air.
        Direction[] directions = Direction.Plane.HORIZONTAL.m_122557_().toArray(Direction[]::new);

        for (int attempt = 0; attempt < 24; attempt++) {
            Direction outsideDirection = directions[random.m_188503_(directions.length)];
            // Horizontal offsets are nextInt(17) minus 8, so -8 to 8, and the vertical offset is
            // -1 to -8, so the wall always lies below the origin.
            BlockPos wall = origin.m_7918_(random.m_188503_(17) - 8, -(1 + random.m_188503_(8)), random.m_188503_(17) - 8);
            if (!canCarve(level, wall, outsideDirection)) {
                continue;
            }

            carveHideout(level, wall, outsideDirection);
            return true;
        }

        return false;
    }

    private boolean canCarve(WorldGenLevel level, BlockPos wall, Direction outside) {
        Direction inside = outside.m_122424_();
        // The block just outside the wall must be air so the entrance opens onto space.
        if (!level.m_8055_(wall.m_121945_(outside)).m_60795_()) {
            return false;
        }
        // The tunnel and room must be dug into solid, breakable blocks
        for (int depth = 0; depth <= 5; depth++) {
            BlockPos pos = wall.m_5484_(inside, depth);
            if (level.m_8055_(pos).m_60795_() || level.m_8055_(pos.m_7494_()).m_60795_()) {
                return false;
            }
            // A negative destroy speed marks an unbreakable block, which the tunnel may not pass
            // through.
            if (level.m_8055_(pos).m_60800_(level, pos) < 0.0F) {
                return false;
            }
        }
        return true;
    }

    private void carveHideout(WorldGenLevel level, BlockPos entrance, Direction outside) {
        Direction inside = outside.m_122424_();
        // Any horizontal perpendicular works here, since the room's lateral range -2 to 2 is
        // symmetric.
        Direction side = outside.m_122427_();
        BlockState cheese = ModBlocks.CHEESE_BRICKS.get().m_49966_();

        // Depths 0 to 3 are cleared at head level and given a cheese floor one block down.
        for (int depth = 0; depth < 4; depth++) {
            BlockPos tunnel = entrance.m_5484_(inside, depth);
            // Flag 3 updates neighbours and sends the change to clients.
            level.m_7731_(tunnel, Blocks.f_50016_.m_49966_(), 3);
            level.m_7731_(tunnel.m_7495_(), cheese, 3);
        }

        BlockPos center = entrance.m_5484_(inside, 5);
        // The room spans depths 4 to 6 and five blocks across, with heights 0 to 2 above a cheese
        // floor.
        for (int forward = -1; forward <= 1; forward++) {
            for (int lateral = -2; lateral <= 2; lateral++) {
                BlockPos floor = center.m_5484_(inside, forward).m_5484_(side, lateral).m_7495_();
                level.m_7731_(floor, cheese, 3);
                for (int height = 0; height <= 2; height++) {
                    BlockPos room = floor.m_6630_(1 + height);
                    // Only the centre 3x1 row at depth 5 is hollow for two blocks of height, plus
                    // the tunnel's opening through the front wall at depth 4; everything else
                    // becomes walls and roof.
                    boolean opening = forward == -1 && lateral == 0 && height == 0;
                    boolean boundary = height == 2 || Math.abs(lateral) == 2 || Math.abs(forward) == 1 && !opening;
                    level.m_7731_(room, boundary ? cheese : Blocks.f_50016_.m_49966_(), 3);
                }
            }
        }

        // The trapdoor sits in the air block that canCarve required outside the entrance, facing
        // outward.
        BlockPos trapdoorPos = entrance.m_121945_(outside);
        BlockState trapdoor = Blocks.f_50216_.m_49966_()
                .m_61124_(TrapDoorBlock.f_54117_, outside)
                .m_61124_(TrapDoorBlock.f_57515_, Half.TOP)
                .m_61124_(TrapDoorBlock.f_57514_, true);
        level.m_7731_(trapdoorPos, trapdoor, 3);
        // Placed at depth 4, one up, in the front wall on top of the tunnel opening.
        level.m_7731_(center.m_5484_(inside, -1).m_7494_(), Blocks.f_50681_.m_49966_(), 3);
    }
}
