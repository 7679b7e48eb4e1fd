/*
 * GeckoLib renderer for TomMalditoEntity built on TomGeoModel, with a glow layer and an item layer
 * that puts props in the hand bones. The item layer reads isFinalCheeseVisible and isPanVisible on
 * every draw to decide what each hand holds. m_7392_ wraps the normal draw in a pose change chosen
 * by the entity's state. During final transformation phase 1 the body falls and tilts, in
 * corrupted form it grows, and otherwise it is left unchanged.
 */
package com.beldeza.tomjerrycursed.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.beldeza.tomjerrycursed.entity.TomMalditoEntity;
import com.beldeza.tomjerrycursed.item.ModItems;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;
import software.bernie.geckolib.renderer.layer.BlockAndItemGeoLayer;

public final class TomRenderer extends GeoEntityRenderer<TomMalditoEntity> {
    public TomRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new TomGeoModel());
        this.f_114477_ = 0.48F;
        this.withScale(0.97F);
        this.addRenderLayer(new AutoGlowingGeoLayer<>(this));
        this.addRenderLayer(new BlockAndItemGeoLayer<TomMalditoEntity>(this) {
            @Override
            protected ItemStack getStackForBone(GeoBone bone, TomMalditoEntity animatable) {
                // Cheese takes priority over the pan and fills both hands; the pan only ever
                // appears in right_hand.
                if (animatable.isFinalCheeseVisible() && (bone.getName().equals("right_hand") || bone.getName().equals("left_hand"))) {
                    return new ItemStack(ModItems.QUESO.get());
                }
                if (bone.getName().equals("right_hand") && animatable.isPanVisible()) {
                    return new ItemStack(ModItems.TOM_FRYING_PAN.get());
                }
                // An empty stack makes the layer draw nothing for this bone.
                return ItemStack.f_41583_;
            }

            @Override
            protected ItemDisplayContext getTransformTypeForStack(GeoBone bone, ItemStack stack, TomMalditoEntity animatable) {
                // Both hands use the right-hand transform, so cheese in left_hand is posed as if
                // it were held in the right.
                return ItemDisplayContext.THIRD_PERSON_RIGHT_HAND;
            }

            @Override
            protected void renderStackForBone(PoseStack poseStack, GeoBone bone, ItemStack stack, TomMalditoEntity animatable,
                                              MultiBufferSource bufferSource, float partialTick,
                                              int packedLight, int packedOverlay) {
                poseStack.m_85836_();
                poseStack.m_85837_(0.0, -0.08, -0.12);
                // Stacks matching QUESO via m_150930_ are drawn at 1.75, anything else at 1.42,
                // after the same fixed offset.
                float scale = stack.m_150930_(ModItems.QUESO.get()) ? 1.75F : 1.42F;
                poseStack.m_85841_(scale, scale, scale);
                super.renderStackForBone(poseStack, bone, stack, animatable, bufferSource, partialTick, packedLight, packedOverlay);
                poseStack.m_85849_();
            }
        });
    }

    @Override
    public void m_7392_(TomMalditoEntity entity, float entityYaw, float partialTick, PoseStack poseStack,
                        MultiBufferSource bufferSource, int packedLight) {
        // Phase 1 is checked before corrupted form. At fall 1 the model is shifted up 0.78 and
        // along 0.32 and rotated 82 degrees; at fall 0.5 these become 0.39, 0.16 and 41.
        if (entity.getFinalTransformationPhase() == 1) {
            poseStack.m_85836_();
            float fall = entity.getDefeatFallProgress(partialTick);
            poseStack.m_85837_(0.0, 0.78 * fall, 0.32 * fall);
            poseStack.m_252781_(Axis.f_252529_.m_252977_(82.0F * fall));
            super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
            poseStack.m_85849_();
            return;
        }
        if (entity.isCorruptedForm()) {
            poseStack.m_85836_();
            float progress = entity.getTransformationProgress(partialTick);
            // Grows linearly up to 30% larger: progress 0.5 gives a scale of 1.15.
            float scale = 1.0F + 0.30F * progress;
            poseStack.m_85841_(scale, scale, scale);
            super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
            poseStack.m_85849_();
            return;
        }
        super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }
}
