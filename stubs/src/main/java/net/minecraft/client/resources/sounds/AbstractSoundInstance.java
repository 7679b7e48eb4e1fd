// Stand-in written for running this mod here; not the real game code.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public abstract class AbstractSoundInstance implements SoundInstance {
    protected final ResourceLocation location;
    protected final SoundSource source;
    protected final RandomSource random;
    protected float f_119573_ = 1.0F;
    protected float f_119574_ = 1.0F;
    protected boolean f_119578_;
    protected int f_119579_;
    protected SoundInstance.Attenuation f_119580_ = SoundInstance.Attenuation.LINEAR;
    protected boolean f_119582_;

    protected AbstractSoundInstance(ResourceLocation location, SoundSource source, RandomSource random) {
        this.location = location;
        this.source = source;
        this.random = random;
    }

    @Override public ResourceLocation getLocation() { return location; }
    @Override public SoundSource getSource() { return source; }
    /**
     * Volume and pitch come back as set; the game multiplies each by a random sample from the
     * resolved sound.
     */
    @Override public float getVolume() { return f_119573_; }
    @Override public float getPitch() { return f_119574_; }

    @Override public String toString() {
        return location + " (" + source + ", volume " + f_119573_ + ", pitch " + f_119574_ + (f_119578_ ? ", looping" : "") + ")";
    }
}
