/*
 * Sound instance for the intro, using the tomjerrycursed:intro event on the MASTER source with
 * Attenuation.NONE. TomJarIntroScreen starts it in init and stops it when the screen is removed.
 */
package com.beldeza.tomjerrycursed.client;

import net.minecraft.client.resources.sounds.AbstractSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

final class TomJarIntroSound extends AbstractSoundInstance {
    TomJarIntroSound() {
        super(new ResourceLocation(TomJarClientExperience.MOD_ID, "intro"),
            SoundSource.MASTER,
            RandomSource.m_216327_());

        f_119573_ = 1.0F;
        f_119574_ = 1.0F;
        f_119578_ = false;
        f_119579_ = 0;
        f_119580_ = SoundInstance.Attenuation.NONE;
        f_119582_ = true;
    }
}
