// Stand-in for the game's OverlayTexture (not available here): only what this project calls.
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
}
