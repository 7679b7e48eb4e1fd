// Stand-in written for running this mod here; not the real game code.
package net.minecraft.world.level.pathfinder;

import net.minecraft.core.BlockPos;

// A straight-line path: its target block and how close counts as arrived.
public class Path {
    private final BlockPos target;
    private final int accuracy;
    private boolean done;

    public Path(BlockPos target, int accuracy) { this.target = target; this.accuracy = accuracy; }

    public BlockPos getTarget() { return target; }
    public int getAccuracy() { return accuracy; }
    public boolean isDone() { return done; }
    public void setDone() { done = true; }
}
