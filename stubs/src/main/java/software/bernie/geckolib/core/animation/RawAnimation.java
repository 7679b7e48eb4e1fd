// Stand-in written for running this mod here; not the real game code.
package software.bernie.geckolib.core.animation;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Records named stages in order, each looping or not; toString joins them with arrows.
 */
public final class RawAnimation {
    public record Stage(String animationName, boolean loop) {
        @Override public String toString() { return animationName + (loop ? " (loop)" : ""); }
    }

    private final List<Stage> stages = new ArrayList<>();

    private RawAnimation() {
    }

    public static RawAnimation begin() { return new RawAnimation(); }

    public RawAnimation thenPlay(String animationName) {
        stages.add(new Stage(animationName, false));
        return this;
    }

    public RawAnimation thenLoop(String animationName) {
        stages.add(new Stage(animationName, true));
        return this;
    }


    @Override public String toString() { return stages.stream().map(Stage::toString).collect(Collectors.joining(" -> ")); }
}
