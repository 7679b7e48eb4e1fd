// Stand-in written for running this mod here; not the real game code.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    int m_188503_(int bound);

    static RandomSource m_216327_() {
        Random random = new Random();
        return random::nextInt;
    }
}
