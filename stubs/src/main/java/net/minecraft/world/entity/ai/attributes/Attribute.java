// Stand-in for the game's Attribute (not available here): only what this project calls.
package net.minecraft.world.entity.ai.attributes;

/** A numeric property of living entities (health, speed, damage...), with its default value. */
public class Attribute {

    private final String descriptionId;

    private final double defaultValue;

    protected Attribute(String descriptionId, double defaultValue) {
        this.descriptionId = descriptionId;
        this.defaultValue = defaultValue;
    }

    /** getDefaultValue */
    public double m_22082_() {
        return defaultValue;
    }

    /** sanitizeValue: keeps a computed value in the attribute's range (any value here). */
    public double m_6740_(double value) {
        return value;
    }

    @Override
    public String toString() {
        return descriptionId;
    }
}
