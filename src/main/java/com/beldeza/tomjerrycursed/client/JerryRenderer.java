/*
 * Renders JerryAmigoEntity with GeckoLib through JerryGeoModel at a base scale of 1.215, plus a
 * layer that puts an item on the "right_hand" bone. The layer shows the main-hand stack only when
 * it is the legendary cheese sword. Otherwise it shows a new cheese stack while isEatingCheese
 * holds, and an empty stack in every other case. m_7392_ adds extra scaling for gray mice and for
 * the m_20159_ case, and the two factors multiply when both apply.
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

public final class JerryRenderer extends GeoEntityRenderer<JerryAmigoEntity> {
    public JerryRenderer(EntityRendererProvider.Context context) {
        super(context, new JerryGeoModel());
        this.f_114477_ = 0.29F;
        withScale(1.215F);
        addRenderLayer(new BlockAndItemGeoLayer<>(this) {
            @Override
            protected ItemStack getStackForBone(GeoBone bone, JerryAmigoEntity animatable) {
                // Only the right_hand bone can receive an item, and the sword check comes first,
                // so it wins over the eating state.
                if (bone.getName().equals("right_hand")) {
                    if (animatable.m_21205_().m_150930_(ModItems.LEGENDARY_CHEESE_SWORD.get())) {
                        return animatable.m_21205_();
                    }
                    if (animatable.isEatingCheese()) {
                        // A new cheese stack is created on each call rather than kept in a field.
                        return new ItemStack(ModItems.QUESO.get());
                    }
                }
                return ItemStack.f_41583_;
            }

            @Override
            protected ItemDisplayContext getTransformTypeForStack(GeoBone bone, ItemStack stack, JerryAmigoEntity animatable) {
                // Every displayed item uses the third-person right-hand transform, whatever its
                // type.
                return ItemDisplayContext.THIRD_PERSON_RIGHT_HAND;
            }

            @Override
            protected void renderStackForBone(PoseStack poseStack, GeoBone bone, ItemStack stack, JerryAmigoEntity animatable, MultiBufferSource bufferSource, float partialTick, int packedLight, int packedOverlay) {
                // The push and pop keep the per-item offsets and scale from leaking into the rest
                // of the model. The sword is shrunk to 0.72. The cheese is moved slightly down and
                // back and shrunk to 0.58.
                poseStack.m_85836_();
                if (stack.m_150930_(ModItems.LEGENDARY_CHEESE_SWORD.get())) {
                    poseStack.m_85841_(0.72F, 0.72F, 0.72F);
                } else {
                    poseStack.m_85837_(0.0D, -0.08D, -0.04D);
                    poseStack.m_85841_(0.58F, 0.58F, 0.58F);
                }
                super.renderStackForBone(poseStack, bone, stack, animatable, bufferSource, partialTick, packedLight, packedOverlay);
                poseStack.m_85849_();
            }
        });
    }

    @Override
    public void m_7392_(JerryAmigoEntity animatable, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // The pose is pushed only when an extra scale applies. When both cases hold, 1.547 * 0.52
        // ≈ 0.804 is applied on top of the 1.215 base scale.
        if (animatable.m_20159_() || animatable.isGrayMouse()) {
            poseStack.m_85836_();
            if (animatable.isGrayMouse()) {
                float mouseGrowth = 1.547F;
                poseStack.m_85841_(mouseGrowth, mouseGrowth, mouseGrowth);
            }
            if (animatable.m_20159_()) {
                poseStack.m_85841_(0.52F, 0.52F, 0.52F);
            }
            super.m_7392_(animatable, entityYaw, partialTick, poseStack, bufferSource, packedLight);
            poseStack.m_85849_();
            return;
        }
        // Every other entity renders with only the base scale.
        super.m_7392_(animatable, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

}
