/*
 * GeckoLib renderer that draws TrampaQuesoEntity with TrampaQuesoGeoModel, with the scale set to
 * 1.15 and f_114477_ set to 0.9 when it is constructed.
 */
package com.beldeza.tomjerrycursed.client;

import com.beldeza.tomjerrycursed.entity.TrampaQuesoEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public final class TrampaQuesoRenderer extends GeoEntityRenderer<TrampaQuesoEntity> {
    public TrampaQuesoRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new TrampaQuesoGeoModel());
        this.f_114477_ = 0.9F;
        this.withScale(1.15F);
    }
}
