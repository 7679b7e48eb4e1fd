// Stand-in written for running this mod here; not the real game code.
package net.minecraft.world.food;

// Marks an item as food (eaten on use); the stand-in's player has no hunger, so the values are not kept.
public class FoodProperties {
    public static class Builder {
        public Builder m_38760_(int nutrition) { return this; }
        public Builder m_38758_(float saturationModifier) { return this; }
        public FoodProperties m_38767_() { return new FoodProperties(); }
    }
}
