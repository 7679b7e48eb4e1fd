// Stand-in written for running this mod here; not the real game code.
package net.minecraft.world.level.block;

public class IronBarsBlock extends Block {
    public IronBarsBlock(Properties properties) { super(partial(properties)); }
}
