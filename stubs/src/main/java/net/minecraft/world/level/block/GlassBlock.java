// Stand-in written for running this mod here; not the real game code.
package net.minecraft.world.level.block;

public class GlassBlock extends AbstractGlassBlock {
    public GlassBlock(Properties properties) { super(properties); }
}
