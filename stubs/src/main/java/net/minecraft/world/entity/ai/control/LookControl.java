// Stand-in written for running this mod here; not the real game code.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public class LookControl {
    protected final Mob mob;
    protected float yMaxRotSpeed, xMaxRotAngle;
    protected boolean lookAtRequested;
    protected double wantedX, wantedY, wantedZ;

    public LookControl(Mob mob) { this.mob = mob; }

    public void m_24960_(Entity entity, float yMaxRotSpeed, float xMaxRotAngle) {
        double y = entity instanceof LivingEntity ? entity.m_20188_() : (entity.m_20191_().f_82289_ + entity.m_20191_().f_82292_) / 2.0D;
        m_24950_(entity.m_20185_(), y, entity.m_20189_(), yMaxRotSpeed, xMaxRotAngle);
    }

    public void m_24950_(double x, double y, double z, float yMaxRotSpeed, float xMaxRotAngle) {
        wantedX = x; wantedY = y; wantedZ = z;
        this.yMaxRotSpeed = yMaxRotSpeed; this.xMaxRotAngle = xMaxRotAngle;
        lookAtRequested = true;
    }


    // Turns the head (and pitch) toward the requested point, one request per tick; without one the
    // head eases back to the body.
    public void tick() {
        // The game resets pitch to zero each tick, keeps a request for two ticks and clamps the
        // head to the body's turn limit; this stub does none of these.
        if (!lookAtRequested) { mob.m_5616_(rotateTowards(mob.m_6080_(), mob.f_20883_, 10.0F)); return; }
        lookAtRequested = false;
        double dx = wantedX - mob.m_20185_(), dy = wantedY - mob.m_20188_(), dz = wantedZ - mob.m_20189_();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        if (horizontal < 1.0E-5D && Math.abs(dy) < 1.0E-5D) return;
        float yaw = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F;
        float pitch = (float) -Math.toDegrees(Math.atan2(dy, horizontal));
        mob.m_5616_(rotateTowards(mob.m_6080_(), yaw, yMaxRotSpeed));
        mob.setXRot(rotateTowards(mob.m_146909_(), pitch, xMaxRotAngle));
    }

    public static float rotateTowards(float from, float to, float maxStep) {
        float diff = ((to - from) % 360.0F + 540.0F) % 360.0F - 180.0F;
        return from + Math.max(-maxStep, Math.min(maxStep, diff));
    }
}
