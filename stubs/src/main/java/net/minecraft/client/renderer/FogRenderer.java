// Stand-in for the game's FogRenderer (not available here): only what this project calls.
package net.minecraft.client.renderer;

public class FogRenderer {
}
