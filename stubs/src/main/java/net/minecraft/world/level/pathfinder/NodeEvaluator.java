// Stand-in written for running this mod here; not the real game code.
package net.minecraft.world.level.pathfinder;

// The path-planning options a navigation carries (doors, floating); straight-line plans use none of them.
public class NodeEvaluator {
    public void m_77351_(boolean canPassDoors) { }
    public void m_77355_(boolean canOpenDoors) { }
    public void m_77358_(boolean canFloat) { }
}
