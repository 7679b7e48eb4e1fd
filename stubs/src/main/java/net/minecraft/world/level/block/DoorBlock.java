// Stand-in written for running this mod here; not the real game code.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;

/**
 * Opening sets the other half directly and plays no sound; the game's door sets this half, plays a
 * sound, and neighbour updates bring the other half along.
 */
public class DoorBlock extends Block {
    public static final BooleanProperty f_52727_ = new BooleanProperty("open");
    public static final EnumProperty<DoubleBlockHalf> f_52730_ = new EnumProperty<>("half", DoubleBlockHalf.class);
    private final BlockSetType type;

    public DoorBlock(Properties properties, BlockSetType type) {
        super(partial(properties));
        this.type = type;
        define(f_52727_, false);
        define(f_52730_, DoubleBlockHalf.LOWER);
    }

    // Opens or closes both halves of the door standing at pos.
    public void m_153165_(Entity entity, Level level, BlockState state, BlockPos pos, boolean open) {
        if (!state.m_60713_(this) || state.m_61143_(f_52727_) == open) return;
        level.m_7731_(pos, state.m_61124_(f_52727_, open), 10);
        boolean lower = state.m_61143_(f_52730_) == DoubleBlockHalf.LOWER;
        BlockPos otherPos = lower ? pos.m_7494_() : pos.m_7495_();
        BlockState other = level.m_8055_(otherPos);
        if (other.m_60713_(this) && other.m_61143_(f_52730_) != state.m_61143_(f_52730_)) {
            level.m_7731_(otherPos, other.m_61124_(f_52727_, open), 10);
        }
    }
}
