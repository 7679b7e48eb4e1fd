// Stand-in written for running this mod here; not the real game code.
package software.bernie.geckolib;

public final class GeckoLib {
    private GeckoLib() {
    }

    // Nothing to set up: no model, texture or animation file is loaded here.
    public static void initialize() {
    }
}
