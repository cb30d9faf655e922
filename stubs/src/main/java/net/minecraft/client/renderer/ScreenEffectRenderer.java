// Stand-in for the game's ScreenEffectRenderer (not available here): only what this project calls.
package net.minecraft.client.renderer;

public class ScreenEffectRenderer {
}
