// Stand-in written for running this mod here; not the real game code.
package net.minecraft.world.level.pathfinder;

// The path-planning options a navigation carries (doors, floating).
public class NodeEvaluator {
    private boolean canPassDoors, canOpenDoors, canFloat;

    public void m_77351_(boolean canPassDoors) { this.canPassDoors = canPassDoors; }
    public void m_77355_(boolean canOpenDoors) { this.canOpenDoors = canOpenDoors; }
    public void m_77358_(boolean canFloat) { this.canFloat = canFloat; }
    public boolean canPassDoors() { return canPassDoors; }
    public boolean canOpenDoors() { return canOpenDoors; }
    public boolean canFloat() { return canFloat; }
}
