// Stand-in written for running this mod here; not the real game code.
package net.minecraft.client;

public class Options {
    public boolean f_92062_;
}
