// Stand-in written for running this mod here; not the real game code.
package net.minecraft.core;

public interface Registry<T> {
}
