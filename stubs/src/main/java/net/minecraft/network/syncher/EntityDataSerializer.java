// Stand-in written for running this mod here; not the real game code.
package net.minecraft.network.syncher;

/**
 * This stub has no write, read or copy. The game's serializers encode the value for the network.
 */
public interface EntityDataSerializer<T> {
}
