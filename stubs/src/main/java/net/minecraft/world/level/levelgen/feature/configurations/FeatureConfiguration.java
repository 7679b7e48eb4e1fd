// Stand-in written for running this mod here; not the real game code.
package net.minecraft.world.level.levelgen.feature.configurations;

public interface FeatureConfiguration {
    }
