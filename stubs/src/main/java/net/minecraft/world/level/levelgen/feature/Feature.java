// Stand-in written for running this mod here; not the real game code.
package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.Codec;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

public abstract class Feature<FC extends FeatureConfiguration> {
    private final Codec<FC> configCodec;

    public Feature(Codec<FC> configCodec) { this.configCodec = configCodec; }

    // Places the feature around the context's origin; false when it found no place.
    public abstract boolean m_142674_(FeaturePlaceContext<FC> context);
}
