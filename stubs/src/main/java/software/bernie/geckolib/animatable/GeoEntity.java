// Stand-in written for running this mod here; not the real game code.
package software.bernie.geckolib.animatable;

import software.bernie.geckolib.core.animatable.GeoAnimatable;

public interface GeoEntity extends GeoAnimatable {
    default void triggerAnim(String controllerName, String animName) {
        // Runs locally; GeckoLib sends it from server to clients.
        getAnimatableInstanceCache().getManager().tryTriggerAnimation(controllerName, animName);
    }
}
