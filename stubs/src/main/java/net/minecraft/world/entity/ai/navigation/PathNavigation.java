// Stand-in written for running this mod here; not the real game code.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.NodeEvaluator;
import net.minecraft.world.level.pathfinder.Path;

// Plans straight lines (no A*): a path is its target block; the mob walks toward it through its
// move control and the path is done within about a block of it.
public abstract class PathNavigation {
    protected final Mob mob;
    protected final Level level;
    protected final NodeEvaluator f_26508_ = new NodeEvaluator();
    protected Path path;
    protected double speedModifier;

    public PathNavigation(Mob mob, Level level) { this.mob = mob; this.level = level; }

    public Path m_7864_(BlockPos target, int accuracy) { return target == null ? null : new Path(target, accuracy); }

    public boolean moveTo(Path path, double speed) {
        this.path = path;
        if (path == null) return false;
        this.speedModifier = speed;
        return true;
    }
    public boolean m_26519_(double x, double y, double z, double speed) { return moveTo(m_7864_(BlockPos.m_274561_(x, y, z), 1), speed); }
    public boolean m_5624_(Entity entity, double speed) { return moveTo(m_7864_(entity.m_20183_(), 1), speed); }

    public boolean m_26571_() { return path == null || path.isDone(); }
    public void m_26573_() { path = null; }
    public void m_26529_(float multiplier) { }
    /**
     * Ignored in this stub; Minecraft passes it on to the node evaluator.
     */
    public void m_7008_(boolean canFloat) { }

    public void tick() {
        if (m_26571_()) return;
        BlockPos target = path.getTarget();
        double tx = target.m_123341_() + 0.5D, ty = target.m_123342_(), tz = target.m_123343_() + 0.5D;
        double dx = tx - mob.m_20185_(), dz = tz - mob.m_20189_();
        double reach = Math.max(1.0D, path.getAccuracy());
        if (dx * dx + dz * dz < reach * reach) { path.setDone(); return; }
        mob.m_21566_().m_6849_(tx, ty, tz, speedModifier);
    }
}
