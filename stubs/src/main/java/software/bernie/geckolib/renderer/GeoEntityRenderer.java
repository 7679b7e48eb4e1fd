// Stand-in written for running this mod here; not the real game code.
package software.bernie.geckolib.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.Entity;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

/**
 * Records what would be drawn instead of drawing it: for each entity it logs the resources the
 * model picks, the shadow field, the layer count and the scaled pose. describePose breaks a pose
 * matrix into scale, translation and XYZ Euler angles in degrees for these logs.
 */
public class GeoEntityRenderer<T extends Entity & GeoAnimatable> extends EntityRenderer<T> implements GeoRenderer<T> {
    protected final GeoModel<T> model;
    protected final List<GeoRenderLayer<T>> renderLayers = new ArrayList<>();
    protected float scaleWidth = 1.0F;
    protected float scaleHeight = 1.0F;

    public GeoEntityRenderer(EntityRendererProvider.Context context, GeoModel<T> model) {
        super(context);
        this.model = model;
    }

    @Override public GeoModel<T> getGeoModel() { return model; }

    public GeoEntityRenderer<T> withScale(float scale) { return withScale(scale, scale); }

    public GeoEntityRenderer<T> withScale(float scaleWidth, float scaleHeight) {
        this.scaleWidth = scaleWidth;
        this.scaleHeight = scaleHeight;
        return this;
    }

    public GeoEntityRenderer<T> addRenderLayer(GeoRenderLayer<T> layer) {
        renderLayers.add(layer);
        return this;
    }

    // No geometry is loaded: records the resources the model picks and the pose the mesh would get.
    @Override public void m_7392_(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // Added layers are only counted here, unlike GeckoLib, which calls each render layer for
        // every bone.
        poseStack.m_85836_();
        poseStack.m_85841_(scaleWidth, scaleHeight, scaleWidth);
        record(entity, "model " + model.getModelResource(entity) + ", texture " + model.getTextureResource(entity)
            + ", animation " + model.getAnimationResource(entity) + ", shadow " + f_114477_ + ", layers " + renderLayers.size()
            + ", pose " + describePose(poseStack));
        poseStack.m_85849_();
    }

    public static String describePose(PoseStack poseStack) {
        Matrix4f pose = poseStack.pose();
        Vector3f scale = pose.getScale(new Vector3f());
        Vector3f move = pose.getTranslation(new Vector3f());
        Vector3f angles = pose.getNormalizedRotation(new Quaternionf()).getEulerAnglesXYZ(new Vector3f());
        return String.format("scale %.3f %.3f %.3f, translate %.3f %.3f %.3f, rotate %.1f %.1f %.1f deg", scale.x, scale.y, scale.z,
            move.x, move.y, move.z, Math.toDegrees(angles.x), Math.toDegrees(angles.y), Math.toDegrees(angles.z));
    }
}
