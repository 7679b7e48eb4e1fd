/*
 * Supplies GeckoLib with fixed geometry, texture and animation files for Spike. Each getter
 * ignores the entity passed in, so every Spike instance shares the same three resources under the
 * tomjerrycursed namespace.
 */
package com.beldeza.tomjerrycursed.client;

import com.beldeza.tomjerrycursed.entity.SpikeGuardianEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public final class SpikeGeoModel extends GeoModel<SpikeGuardianEntity> {
    /**
     * SpikeRenderer creates one instance of this model in its constructor.
     */
    private static final ResourceLocation MODEL =
            new ResourceLocation("tomjerrycursed", "geo/spike_guardian.geo.json");
    private static final ResourceLocation TEXTURE =
            new ResourceLocation("tomjerrycursed", "textures/entity/spike_guardian.png");
    private static final ResourceLocation ANIMATION =
            new ResourceLocation("tomjerrycursed", "animations/spike_guardian.animation.json");
    @Override public ResourceLocation getModelResource(SpikeGuardianEntity animatable) { return MODEL; }
    @Override public ResourceLocation getTextureResource(SpikeGuardianEntity animatable) { return TEXTURE; }
    @Override public ResourceLocation getAnimationResource(SpikeGuardianEntity animatable) { return ANIMATION; }
}
