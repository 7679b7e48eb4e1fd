/*
 * Picks the geometry, texture and animation files GeckoLib uses for each TomMalditoEntity. All
 * three getters share one order of checks: isCorruptedForm() comes first, so the fusion set wins
 * over whatever getCatVariant() returns. Only when that check fails does the variant switch choose
 * between the sombra, oxido and default sets. The three switches must stay in step, since a model
 * paired with another set's texture or animation would not line up with its bones.
 */
package com.beldeza.tomjerrycursed.client;

import com.beldeza.tomjerrycursed.entity.TomMalditoEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public final class TomGeoModel extends GeoModel<TomMalditoEntity> {
    private static final ResourceLocation MODEL = new ResourceLocation("tomjerrycursed", "geo/tom_maldito.geo.json");
    private static final ResourceLocation TEXTURE = new ResourceLocation("tomjerrycursed", "textures/entity/tom_maldito.png");
    private static final ResourceLocation ANIMATION = new ResourceLocation("tomjerrycursed", "animations/tom_maldito.animation.json");
    private static final ResourceLocation SOMBRA_MODEL = new ResourceLocation("tomjerrycursed", "geo/sombra_maldito.geo.json");
    private static final ResourceLocation SOMBRA_TEXTURE = new ResourceLocation("tomjerrycursed", "textures/entity/sombra_maldito.png");
    private static final ResourceLocation SOMBRA_ANIMATION = new ResourceLocation("tomjerrycursed", "animations/sombra_maldito.animation.json");
    private static final ResourceLocation OXIDO_MODEL = new ResourceLocation("tomjerrycursed", "geo/oxido_maldito.geo.json");
    private static final ResourceLocation OXIDO_TEXTURE = new ResourceLocation("tomjerrycursed", "textures/entity/oxido_maldito.png");
    private static final ResourceLocation OXIDO_ANIMATION = new ResourceLocation("tomjerrycursed", "animations/oxido_maldito.animation.json");
    /**
     * The fusion set is shared by every variant once the entity is in corrupted form.
     */
    private static final ResourceLocation FUSION_MODEL = new ResourceLocation("tomjerrycursed", "geo/tom_fusion_tricefalo.geo.json");
    private static final ResourceLocation FUSION_TEXTURE = new ResourceLocation("tomjerrycursed", "textures/entity/tom_fusion_tricefalo.png");
    private static final ResourceLocation FUSION_ANIMATION = new ResourceLocation("tomjerrycursed", "animations/tom_fusion_tricefalo.animation.json");

    @Override
    public ResourceLocation getModelResource(TomMalditoEntity animatable) {
        // Corrupted form overrides the variant: a sombra-variant entity in corrupted form still
        // gets FUSION_MODEL.
        if (animatable.isCorruptedForm()) {
            return FUSION_MODEL;
        }
        return switch (animatable.getCatVariant()) {
            case TomMalditoEntity.VARIANT_SOMBRA -> SOMBRA_MODEL;
            case TomMalditoEntity.VARIANT_OXIDO -> OXIDO_MODEL;
            // Any variant value other than the two named constants lands here instead of failing,
            // giving the base model.
            default -> MODEL;
        };
    }

    @Override
    public ResourceLocation getTextureResource(TomMalditoEntity animatable) {
        // Same precedence as getModelResource; keep the checks identical so the texture always
        // comes from the same set as the model.
        if (animatable.isCorruptedForm()) {
            return FUSION_TEXTURE;
        }
        return switch (animatable.getCatVariant()) {
            case TomMalditoEntity.VARIANT_SOMBRA -> SOMBRA_TEXTURE;
            case TomMalditoEntity.VARIANT_OXIDO -> OXIDO_TEXTURE;
            default -> TEXTURE;
        };
    }

    @Override
    public ResourceLocation getAnimationResource(TomMalditoEntity animatable) {
        if (animatable.isCorruptedForm()) {
            return FUSION_ANIMATION;
        }
        return switch (animatable.getCatVariant()) {
            case TomMalditoEntity.VARIANT_SOMBRA -> SOMBRA_ANIMATION;
            case TomMalditoEntity.VARIANT_OXIDO -> OXIDO_ANIMATION;
            default -> ANIMATION;
        };
    }
}
