// Stand-in written for running this mod here; not the real game code.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class ThrowableProjectile extends Projectile {
    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, Level level) { super(type, level); }

    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, LivingEntity shooter, Level level) {
        this(type, level);
        m_6034_(shooter.m_20185_(), shooter.m_20188_() - 0.1D, shooter.m_20189_());
        setOwner(shooter);
    }

    protected float m_7139_() { return 0.03F; }

    // Flies along its motion: the first block or entity on the way is hit (onHit may change the
    // motion), then it moves, slows (air 0.99, water 0.8) and falls by its gravity.
    @Override
    public void m_8119_() {
        super.m_8119_();
        Vec3 start = m_20182_(), end = start.m_82549_(m_20184_());
        HitResult hit = m_9236_().m_45547_(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (hit.m_6662_() != HitResult.Type.MISS) end = hit.m_82450_();
        Entity target = findHitEntity(start, end);
        if (target != null) hit = new EntityHitResult(target);
        if (hit.m_6662_() != HitResult.Type.MISS) m_6532_(hit);
        if (m_213877_()) return;
        Vec3 motion = m_20184_();
        m_6034_(m_20185_() + motion.f_82479_, m_20186_() + motion.f_82480_, m_20189_() + motion.f_82481_);
        motion = motion.m_82490_(m_20072_() ? 0.8D : 0.99D);
        if (!isNoGravity()) motion = motion.m_82520_(0.0D, -m_7139_(), 0.0D);
        m_20256_(motion);
    }

    private Entity findHitEntity(Vec3 start, Vec3 end) {
        Vec3 step = end.m_82546_(start);
        double length = step.m_82553_();
        int samples = (int) Math.ceil(length / 0.1D) + 1;
        Entity owner = m_19749_();
        Entity best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Entity e : m_9236_().m_6443_(Entity.class, m_20191_().m_82400_(length + 1.0D),
                e -> e != this && e.m_6087_() && e.m_6084_() && (e != owner || f_19797_ > 5))) {
            double margin = getBbWidth() / 2.0D + e.getBbWidth() / 2.0D;
            // Hits come from points sampled every 0.1 block against the entities' widths; the game
            // clips the path against each hitbox grown by 0.3.
            for (int i = 0; i <= samples; i++) {
                Vec3 p = start.m_82549_(step.m_82490_((double) i / samples));
                if (Math.abs(p.f_82479_ - e.m_20185_()) <= margin && Math.abs(p.f_82481_ - e.m_20189_()) <= margin
                        && p.f_82480_ >= e.m_20186_() - getDimensions().height() && p.f_82480_ <= e.m_20186_() + e.m_20206_()) {
                    double d = start.m_82557_(p);
                    if (d < bestDistance) { bestDistance = d; best = e; }
                    break;
                }
            }
        }
        return best;
    }
}
