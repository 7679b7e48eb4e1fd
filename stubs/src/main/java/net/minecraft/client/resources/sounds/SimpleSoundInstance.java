// Stand-in written for running this mod here; not the real game code.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public class SimpleSoundInstance extends AbstractSoundInstance {
    public SimpleSoundInstance(SoundEvent event, SoundSource source, float volume, float pitch, RandomSource random) {
        super(event.m_11660_(), source, random);
        this.f_119573_ = volume;
        this.f_119574_ = pitch;
    }

    // A user-interface sound: a quarter volume, heard the same wherever the player is.
    public static SimpleSoundInstance m_119752_(SoundEvent event, float pitch) {
        SimpleSoundInstance sound = new SimpleSoundInstance(event, SoundSource.MASTER, 0.25F, pitch, RandomSource.m_216327_());
        sound.f_119580_ = SoundInstance.Attenuation.NONE;
        sound.f_119582_ = true;
        return sound;
    }
}
