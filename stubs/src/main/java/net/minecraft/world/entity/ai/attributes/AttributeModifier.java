// Stand-in for the game's AttributeModifier (not available here): only what this project calls.
package net.minecraft.world.entity.ai.attributes;

public class AttributeModifier {
    public enum Operation {
    }
}
