// Stand-in written for running this mod here; not the real game code.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Half;

public class TrapDoorBlock extends Block {
    public static final DirectionProperty f_54117_ = new DirectionProperty("facing", Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST);
    public static final EnumProperty<Half> f_57515_ = new EnumProperty<>("half", Half.class);
    public static final BooleanProperty f_57514_ = new BooleanProperty("open");
    private final BlockSetType type;

    public TrapDoorBlock(Properties properties, BlockSetType type) {
        super(partial(properties));
        this.type = type;
        // Only facing, half and open exist here; the game's trapdoor also has powered and
        // waterlogged properties.
        define(f_54117_, Direction.NORTH);
        define(f_57515_, Half.BOTTOM);
        define(f_57514_, false);
    }
}
