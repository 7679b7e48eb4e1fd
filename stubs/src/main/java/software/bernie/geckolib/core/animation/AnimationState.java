// Stand-in written for running this mod here; not the real game code.
package software.bernie.geckolib.core.animation;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.object.PlayState;

/**
 * Carries one frame's partial tick, moving flag and the animation a handler chose; the controller
 * reads that animation back.
 */
public class AnimationState<T extends GeoAnimatable> {
    private final T animatable;
    private final float partialTick;
    private final boolean moving;
    private RawAnimation animation;

    public AnimationState(T animatable, float partialTick, boolean moving) {
        this.animatable = animatable;
        this.partialTick = partialTick;
        this.moving = moving;
    }

    public T getAnimatable() { return animatable; }
    public float getPartialTick() { return partialTick; }
    public boolean isMoving() { return moving; }
    public RawAnimation getAnimation() { return animation; }

    public void setAnimation(RawAnimation animation) { this.animation = animation; }

    public PlayState setAndContinue(RawAnimation animation) {
        setAnimation(animation);
        return PlayState.CONTINUE;
    }
}
