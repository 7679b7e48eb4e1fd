// Stand-in written for running this mod here; not the real game code.
package software.bernie.geckolib.renderer.layer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.renderer.GeoRenderer;

public abstract class GeoRenderLayer<T extends GeoAnimatable> {
    /**
     * The renderer is dropped here; GeckoLib keeps it for the layer.
     */
    protected GeoRenderLayer(GeoRenderer<T> renderer) {
    }

    // Called for each bone of the model being drawn.
    public void renderForBone(PoseStack poseStack, T animatable, GeoBone bone, MultiBufferSource bufferSource, float partialTick, int packedLight, int packedOverlay) {
    }
}
