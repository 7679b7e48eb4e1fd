// Stand-in written for running this mod here; not the real game code.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    private final List<SoundInstance> played = new ArrayList<>();

    public void m_120367_(SoundInstance sound) {
        played.add(sound);
    }

    // Sounds are recorded, not played, so there is nothing to stop.
    public void m_120399_(SoundInstance sound) { }

    public List<SoundInstance> getPlayed() { return played; }
}
