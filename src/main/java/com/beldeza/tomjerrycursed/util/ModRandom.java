package com.beldeza.tomjerrycursed.util;

import java.util.concurrent.ThreadLocalRandom;

/**
 * Shared randomness for server and client code, so neither needs a level's random source.
 */
public final class ModRandom {

    /**
     * Returns a value from 0 to bound - 1.
     */
    public static int nextInt(int bound) {
        // bound must be positive, or ThreadLocalRandom throws IllegalArgumentException. Each
        // thread has its own generator, so nothing is shared between server and client.
        return ThreadLocalRandom.current().nextInt(bound);
    }

    /**
     * Returns a value in [0, 1).
     */
    public static float nextFloat() {
        return ThreadLocalRandom.current().nextFloat();
    }

    /**
     * Returns a value in [0, 1).
     */
    public static double nextDouble() {
        return ThreadLocalRandom.current().nextDouble();
    }

    private ModRandom() {
    }
}
