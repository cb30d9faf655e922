// Stand-in for the game's TextureAtlasSprite (not available here): only what this project calls.
package net.minecraft.client.renderer.texture;

/** A region of a texture atlas; no pixels are held. */
public class TextureAtlasSprite {
}
