// Stand-in for the game's Attributes (not available here): only what this project calls.
package net.minecraft.world.entity.ai.attributes;

public class Attributes {
}
