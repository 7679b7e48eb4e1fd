// Stand-in written for running this mod here; not the real game code.
package com.mojang.serialization;

/**
 * No methods here; the library's Codec encodes and decodes values.
 */
public interface Codec<A> {
    }
