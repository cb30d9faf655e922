// Stand-in for the game's LightLayer (not available here): only what this project calls.
package net.minecraft.world.level;

/** Sky light or block light. */
public enum LightLayer {
    SKY,
    BLOCK
}
