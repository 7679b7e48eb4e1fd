// Stand-in written for running this mod here; not the real game code.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class LightningBolt extends Entity {
    private int life = 2;
    private int flashes;

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.flashes = random.m_188503_(3) + 1;
    }

    // The mod's bolts are all visual only: the stand-in's bolt sets no fire and deals no damage.
    public void m_20874_(boolean visualOnly) { }

    // A short flash: a couple of ticks per strike, a few strikes, then gone.
    @Override public void m_8119_() {
        super.m_8119_();
        if (--life < 0) {
            if (flashes-- <= 0) m_146870_();
            else life = 1;
        }
    }
}
