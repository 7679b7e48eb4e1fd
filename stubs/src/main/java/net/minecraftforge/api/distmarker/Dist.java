// Stand-in written for running this mod here; not the real game code.
package net.minecraftforge.api.distmarker;

public enum Dist {
    CLIENT, DEDICATED_SERVER; }
