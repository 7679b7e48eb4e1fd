// Stand-in written for running this mod here; not the real game code.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

public interface SoundInstance {
    enum Attenuation { NONE, LINEAR }

    ResourceLocation getLocation();

    SoundSource getSource();

    float getVolume();

    float getPitch();
}
