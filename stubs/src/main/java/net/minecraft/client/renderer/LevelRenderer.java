// Stand-in for the game's LevelRenderer (not available here): only what this project calls.
package net.minecraft.client.renderer;

public class LevelRenderer {
}
