// Stand-in written for running this mod here; not the real game code.
package net.minecraft.world.effect;

public final class MobEffects {
    public static final MobEffect f_19611_ = new MobEffect("minecraft:night_vision");

    private MobEffects() { }
}
