// Stand-in written for running this mod here; not the real game code.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
    private final String descriptionId;
    private final double defaultValue, minValue, maxValue;

    public Attribute(String descriptionId, double defaultValue) { this(descriptionId, defaultValue, -Double.MAX_VALUE, Double.MAX_VALUE); }

    /**
     * No range check here; the game's ranged attribute throws when min exceeds max or the default
     * lies outside them.
     */
    public Attribute(String descriptionId, double defaultValue, double minValue, double maxValue) {
        this.descriptionId = descriptionId; this.defaultValue = defaultValue; this.minValue = minValue; this.maxValue = maxValue;
    }

    public String getDescriptionId() { return descriptionId; }
    public double getDefaultValue() { return defaultValue; }
    public double sanitizeValue(double value) { return Double.isNaN(value) ? minValue : Math.max(minValue, Math.min(maxValue, value)); }
    @Override public String toString() { return descriptionId; }
}
