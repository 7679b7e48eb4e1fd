// Stand-in written for running this mod here; not the real game code.
package net.minecraft.world.entity.ai.attributes;

public class AttributeInstance {
    private final Attribute attribute;
    private double baseValue;

    public AttributeInstance(Attribute attribute, double baseValue) { this.attribute = attribute; this.baseValue = baseValue; }

    public double getBaseValue() { return baseValue; }
    public void m_22100_(double value) { this.baseValue = value; }
    // No modifiers are used here, so the value is the base value within the attribute's range.
    public double getValue() { return attribute.sanitizeValue(baseValue); }
}
