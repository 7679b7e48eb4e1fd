// Stand-in written for running this mod here; not the real game code.
package net.minecraft.world.entity.monster;

public interface Enemy {
    }
