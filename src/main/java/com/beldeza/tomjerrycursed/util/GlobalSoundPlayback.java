/*
 * Plays one sound to every player in a server level by sending it to each player individually, so
 * the listening set is the level's player list rather than the players close to a source position.
 */
package com.beldeza.tomjerrycursed.util;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;

public final class GlobalSoundPlayback {

    public static void broadcast(Level level, SoundEvent sound, SoundSource source, float volume, float pitch) {
        // On a client-side level the call does nothing.
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }

        for (ServerPlayer player : serverLevel.m_6907_()) {
            player.m_6330_(sound, source, volume, pitch);
        }
    }

    private GlobalSoundPlayback() {
    }
}
