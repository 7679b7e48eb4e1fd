// Stand-in written for running this mod here; not the real game code.
package net.minecraft.world.damagesource;

public final class DamageTypes {
    // Suffocation inside a block.
    public static final DamageType f_268612_ = new DamageType("minecraft:in_wall");
    public static final DamageType STARVE = new DamageType("minecraft:starve");
    public static final DamageType PLAYER_ATTACK = new DamageType("minecraft:player_attack");
    public static final DamageType MOB_ATTACK = new DamageType("minecraft:mob_attack");

    private DamageTypes() { }
}
