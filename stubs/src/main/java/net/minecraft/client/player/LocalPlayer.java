// Stand-in for the game's LocalPlayer (not available here): only what this project calls.
package net.minecraft.client.player;

public class LocalPlayer extends AbstractClientPlayer {
}
