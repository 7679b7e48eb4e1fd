// Stand-in written for running this mod here; not the real game code.
package net.minecraft.world.entity.player;

public class Abilities {
    // Creative building: items are not used up.
    public boolean f_35937_;
}
