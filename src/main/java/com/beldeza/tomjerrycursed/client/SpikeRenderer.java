/*
 * Draws Spike through GeckoLib with SpikeGeoModel at 0.93 scale, and squashes the model flat
 * whenever the entity reports it is flattened.
 */
package com.beldeza.tomjerrycursed.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.beldeza.tomjerrycursed.entity.SpikeGuardianEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

/** Renderer de Spike con GeckoLib. */
public final class SpikeRenderer extends GeoEntityRenderer<SpikeGuardianEntity> {
    public SpikeRenderer(EntityRendererProvider.Context context) {
        super(context, new SpikeGeoModel());
        this.f_114477_ = 0.62F;
        // Escala general del modelo
        withScale(0.93F);
    }

    @Override public void m_7392_(SpikeGuardianEntity entity, float entityYaw, float partialTick,
                                  PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // While flattened, the model is lowered 0.68, reduced to 16% of its height and slightly
        // widened. The push and pop around the draw keep this transform limited to this one
        // entity.
        if (entity.isFlattened()) {
            // Aplastado: se dibuja achatado contra el suelo.
            poseStack.m_85836_();
            poseStack.m_85837_(0.0, -0.68, 0.0);
            poseStack.m_85841_(1.1F, 0.16F, 1.08F);
            super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
            poseStack.m_85849_();
        } else {
            super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
        }
    }
}
