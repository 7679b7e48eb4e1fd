// Stand-in written for running this mod here; not the real game code.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class MoveControl {
    protected final Mob mob;
    protected double wantedX, wantedY, wantedZ, speedModifier;
    protected boolean moving;

    public MoveControl(Mob mob) { this.mob = mob; }

    public void m_6849_(double x, double y, double z, double speed) {
        wantedX = x; wantedY = y; wantedZ = z; speedModifier = speed;
        moving = true;
    }


    // Faces the wanted point (at most 90 degrees a tick) and walks forward at speed x MOVEMENT_SPEED;
    // jumps when the point is a block or more above and close by. One request per tick.
    public void tick() {
        if (!moving) { mob.zza = 0.0F; return; }
        moving = false;
        double dx = wantedX - mob.m_20185_(), dy = wantedY - mob.m_20186_(), dz = wantedZ - mob.m_20189_();
        double distSqr = dx * dx + dz * dz;
        if (distSqr + dy * dy < 2.5E-7D) { mob.zza = 0.0F; return; }
        float yaw = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F;
        mob.m_146922_(LookControl.rotateTowards(mob.m_146908_(), yaw, 90.0F));
        mob.setSpeed((float) (speedModifier * mob.getAttributeValue(Attributes.f_22279_)));
        mob.zza = 1.0F;
        if ((dy > mob.maxUpStep() && distSqr < Math.max(1.0D, mob.getBbWidth() * mob.getBbWidth())) || (mob.f_19862_ && mob.m_20096_()))
            mob.m_21569_().m_24901_();
    }
}
