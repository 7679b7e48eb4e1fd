/*
 * Registers the mouse hideout world feature on a deferred register under the mod namespace, so the
 * feature instance is created only when the register runs.
 */
package com.beldeza.tomjerrycursed.worldgen;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public final class ModFeatures {

    public static final DeferredRegister<Feature<?>> FEATURES =
            DeferredRegister.create(Registries.f_256833_, "tomjerrycursed");

    /**
     * The no-config codec is passed because the feature reads no settings from its configuration.
     */
    public static final RegistryObject<Feature<NoneFeatureConfiguration>> MOUSE_HIDEOUT =
            FEATURES.register("mouse_hideout", () -> new MouseHideoutFeature(NoneFeatureConfiguration.f_67815_));

    private ModFeatures() {
    }
}
