// Stand-in written for running this mod here; not the real game code.
package net.minecraft.world.level.material;

// The fluid a block holds; blocks without one hold the empty state.
public class FluidState {
    public static final FluidState EMPTY = new FluidState(null);
    private final String fluid;

    public FluidState(String fluid) { this.fluid = fluid; }

    public boolean m_76178_() { return fluid == null; }
}
