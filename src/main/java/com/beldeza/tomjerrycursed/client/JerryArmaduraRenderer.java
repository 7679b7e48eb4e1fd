/*
 * GeckoLib renderer for the armoured Jerry. It uses JerryArmaduraGeoModel, scales the model by
 * 1.215 and sets an inherited renderer field to 0.29F. An extra layer draws the held item on the
 * right_hand bone, shrunk to 72 percent, but only when that item is the legendary cheese sword.
 */
package com.beldeza.tomjerrycursed.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.beldeza.tomjerrycursed.entity.JerryAmigoEntity;
import com.beldeza.tomjerrycursed.item.ModItems;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.BlockAndItemGeoLayer;

public final class JerryArmaduraRenderer extends GeoEntityRenderer<JerryAmigoEntity> {
    public JerryArmaduraRenderer(EntityRendererProvider.Context context) {
        super(context, new JerryArmaduraGeoModel());
        this.f_114477_ = 0.29F;
        withScale(1.215F);
        addRenderLayer(new BlockAndItemGeoLayer<JerryAmigoEntity>(this) {
            @Override
            protected ItemStack getStackForBone(GeoBone bone, JerryAmigoEntity entity) {
                // Only the right_hand bone ever receives a stack, and only when the stack returned
                // by m_21205_ is the legendary cheese sword. Any other bone or item gets the empty
                // stack, so nothing is drawn for it.
                if (bone.getName().equals("right_hand")
                    && entity.m_21205_().m_150930_(ModItems.LEGENDARY_CHEESE_SWORD.get())) {
                    return entity.m_21205_();
                }
                return ItemStack.f_41583_;
            }

            @Override
            protected ItemDisplayContext getTransformTypeForStack(GeoBone bone, ItemStack stack, JerryAmigoEntity entity) {
                return ItemDisplayContext.THIRD_PERSON_RIGHT_HAND;
            }

            @Override
            protected void renderStackForBone(PoseStack poseStack, GeoBone bone, ItemStack stack, JerryAmigoEntity entity,
                                              MultiBufferSource bufferSource, float partialTick,
                                              int packedLight, int packedOverlay) {
                // The scale is pushed before the superclass draw and popped after it, so the 0.72
                // shrink applies to this item alone and does not carry over to later bones.
                poseStack.m_85836_();
                poseStack.m_85841_(0.72F, 0.72F, 0.72F);
                super.renderStackForBone(poseStack, bone, stack, entity, bufferSource, partialTick, packedLight, packedOverlay);
                poseStack.m_85849_();
            }
        });
    }
}
