// Stand-in written for running this mod here; not the real game code.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.Mob;

public abstract class MobSpawnEvent extends LivingEvent {
    private final Mob mob;

    protected MobSpawnEvent(Mob mob) {
        super(mob);
        this.mob = mob;
    }

    @Override
    public Mob getEntity() { return mob; }

    // Posted before a mob spawned by the world is finalized; the stand-in's world spawns no mobs by
    // itself, so the host never posts it.
    public static class FinalizeSpawn extends MobSpawnEvent {
        public FinalizeSpawn(Mob mob) { super(mob); }

        /**
         * Does nothing here; in Forge it stops the spawn.
         */
        public void setSpawnCancelled(boolean cancel) { }
    }
}
