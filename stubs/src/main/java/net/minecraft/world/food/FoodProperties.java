// Stand-in written for running this mod here; not the real game code.
package net.minecraft.world.food;

public class FoodProperties {
    private final int nutrition;
    private final float saturationModifier;

    FoodProperties(int nutrition, float saturationModifier) { this.nutrition = nutrition; this.saturationModifier = saturationModifier; }

    public int getNutrition() { return nutrition; }
    public float getSaturationModifier() { return saturationModifier; }

    public static class Builder {
        private int nutrition;
        private float saturationModifier;

        public Builder m_38760_(int nutrition) { this.nutrition = nutrition; return this; }
        public Builder m_38758_(float saturationModifier) { this.saturationModifier = saturationModifier; return this; }
        public FoodProperties m_38767_() { return new FoodProperties(nutrition, saturationModifier); }
    }
}
