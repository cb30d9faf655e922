// Stand-in for the game's Input (not available here): only what this project calls.
package net.minecraft.client.player;

public class Input {
}
