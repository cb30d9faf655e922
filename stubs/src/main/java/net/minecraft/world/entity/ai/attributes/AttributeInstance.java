// Stand-in for the game's AttributeInstance (not available here): only what this project calls.
package net.minecraft.world.entity.ai.attributes;

public class AttributeInstance {
}
