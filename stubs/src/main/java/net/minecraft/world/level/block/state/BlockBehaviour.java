// Stand-in written for running this mod here; not the real game code.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.FluidState;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) { this.properties = properties; }

    public static class Properties {
        public float destroyTime, explosionResistance;
        public SoundType soundType = SoundType.f_56742_;
        // Whether entities collide with it, whether it is a full cube with sturdy faces, and air.
        public boolean hasCollision = true, fullCube = true, canOcclude = true, isAir;
        public FluidState fluid = FluidState.EMPTY;

        /**
         * Copies only the settings this stub keeps; the game's properties hold many more, such as
         * friction, light level and map colour.
         */
        public static Properties m_60926_(BlockBehaviour block) {
            Properties from = block.properties, p = new Properties();
            p.destroyTime = from.destroyTime;
            p.explosionResistance = from.explosionResistance;
            p.soundType = from.soundType;
            p.hasCollision = from.hasCollision;
            p.fullCube = from.fullCube;
            p.canOcclude = from.canOcclude;
            p.isAir = from.isAir;
            p.fluid = from.fluid;
            return p;
        }

        public Properties m_60913_(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime;
            this.explosionResistance = Math.max(0.0F, explosionResistance);
            return this;
        }

        public Properties m_60918_(SoundType soundType) { this.soundType = soundType; return this; }
        public Properties m_60955_() { this.canOcclude = false; return this; }
    }
}
