// Stand-in written for running this mod here; not the real game code.
package software.bernie.geckolib.core.object;

public enum PlayState {
    CONTINUE, STOP; }
