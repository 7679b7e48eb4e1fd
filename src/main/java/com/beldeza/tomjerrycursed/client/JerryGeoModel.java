/*
 * Supplies Jerry's GeckoLib model, texture and animation locations, choosing per entity from
 * JerryAmigoEntity.isGrayMouse. A gray mouse gets the gray model and texture, and every other
 * entity gets Jerry's.
 */
package com.beldeza.tomjerrycursed.client;

import com.beldeza.tomjerrycursed.entity.JerryAmigoEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public final class JerryGeoModel extends GeoModel<JerryAmigoEntity> {
    private static final ResourceLocation MODEL = new ResourceLocation("tomjerrycursed", "geo/jerry_amigo.geo.json");
    private static final ResourceLocation TEXTURE = new ResourceLocation("tomjerrycursed", "textures/entity/jerry_amigo.png");
    private static final ResourceLocation ANIMATION = new ResourceLocation("tomjerrycursed", "animations/jerry_amigo.animation.json");
    private static final ResourceLocation GRAY_MODEL = new ResourceLocation("tomjerrycursed", "geo/ratoncito_gris.geo.json");
    private static final ResourceLocation GRAY_TEXTURE = new ResourceLocation("tomjerrycursed", "textures/entity/ratoncito_gris.png");

    @Override
    public ResourceLocation getModelResource(JerryAmigoEntity animatable) {
        return animatable.isGrayMouse() ? GRAY_MODEL : MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(JerryAmigoEntity animatable) {
        return animatable.isGrayMouse() ? GRAY_TEXTURE : TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(JerryAmigoEntity animatable) {
        // The gray and normal variants share this one animation file whatever isGrayMouse returns.
        return ANIMATION;
    }
}
