// Stand-in written for running this mod here; not the real game code.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND, OFF_HAND; }
