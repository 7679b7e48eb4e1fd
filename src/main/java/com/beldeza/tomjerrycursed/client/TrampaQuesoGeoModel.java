/*
 * Supplies GeckoLib with one fixed geometry, texture and animation for TrampaQuesoEntity. Unlike
 * TomGeoModel, the getters ignore the entity's state, so every trap uses the same three files.
 */
package com.beldeza.tomjerrycursed.client;

import com.beldeza.tomjerrycursed.entity.TrampaQuesoEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public final class TrampaQuesoGeoModel extends GeoModel<TrampaQuesoEntity> {
    /**
     * All three paths are in the tomjerrycursed namespace and share the trampa_queso base name.
     */
    private static final ResourceLocation MODEL = new ResourceLocation("tomjerrycursed", "geo/trampa_queso.geo.json");
    private static final ResourceLocation TEXTURE = new ResourceLocation("tomjerrycursed", "textures/entity/trampa_queso.png");
    private static final ResourceLocation ANIMATION = new ResourceLocation("tomjerrycursed", "animations/trampa_queso.animation.json");

    @Override
    public ResourceLocation getModelResource(TrampaQuesoEntity animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(TrampaQuesoEntity animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(TrampaQuesoEntity animatable) {
        return ANIMATION;
    }
}
