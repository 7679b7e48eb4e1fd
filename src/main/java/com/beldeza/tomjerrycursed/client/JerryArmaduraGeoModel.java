/*
 * GeckoLib model for the armoured Jerry, returning the same geometry, texture and animation paths
 * for every JerryAmigoEntity. The animation path is the file named jerry_amigo rather than
 * jerry_armadura, so the bones in jerry_armadura.geo.json must use the names that file animates.
 */
package com.beldeza.tomjerrycursed.client;

import com.beldeza.tomjerrycursed.TomJerryCursed;
import com.beldeza.tomjerrycursed.entity.JerryAmigoEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public final class JerryArmaduraGeoModel extends GeoModel<JerryAmigoEntity> {
    private static final ResourceLocation MODEL =
        new ResourceLocation(TomJerryCursed.MOD_ID, "geo/jerry_armadura.geo.json");
    private static final ResourceLocation TEXTURE =
        new ResourceLocation(TomJerryCursed.MOD_ID, "textures/entity/jerry_armadura.png");
    private static final ResourceLocation ANIMATION =
        new ResourceLocation(TomJerryCursed.MOD_ID, "animations/jerry_amigo.animation.json");

    @Override
    public ResourceLocation getModelResource(JerryAmigoEntity animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(JerryAmigoEntity animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(JerryAmigoEntity animatable) {
        return ANIMATION;
    }
}
