// Stand-in written for running this mod here; not the real game code.
package software.bernie.geckolib.core.animation;

import java.util.LinkedHashMap;
import java.util.Map;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.object.PlayState;

/**
 * Keeps named triggerable animations and records which animation each handler call picks. A
 * triggered animation is only stored for getTriggeredAnimation, while GeckoLib goes on to play it.
 */
public class AnimationController<T extends GeoAnimatable> {
    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationState<A> state);
    }

    private final T animatable;
    private final String name;
    private final AnimationStateHandler<T> handler;
    private final Map<String, RawAnimation> triggerableAnimations = new LinkedHashMap<>();
    private RawAnimation currentAnimation;
    private RawAnimation triggeredAnimation;

    /**
     * transitionTicks is ignored here, unlike GeckoLib, which blends between animations over that
     * many ticks.
     */
    public AnimationController(T animatable, String name, int transitionTicks, AnimationStateHandler<T> handler) {
        this.animatable = animatable;
        this.name = name;
        this.handler = handler;
    }

    public AnimationController<T> triggerableAnim(String name, RawAnimation animation) {
        triggerableAnimations.put(name, animation);
        return this;
    }

    public boolean tryTriggerAnimation(String animName) {
        RawAnimation animation = triggerableAnimations.get(animName);
        if (animation == null) return false;
        triggeredAnimation = animation;
        return true;
    }

    // One frame: asks the handler which animation to play; STOP leaves none playing.
    public PlayState handle(AnimationState<T> state) {
        PlayState result = handler.handle(state);
        currentAnimation = result == PlayState.STOP ? null : state.getAnimation();
        return result;
    }

    public T getAnimatable() { return animatable; }
    public String getName() { return name; }
    public RawAnimation getCurrentAnimation() { return currentAnimation; }
    public RawAnimation getTriggeredAnimation() { return triggeredAnimation; }
}
