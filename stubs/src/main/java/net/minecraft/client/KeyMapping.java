// Stand-in for the game's KeyMapping (not available here): only what this project calls.
package net.minecraft.client;

public class KeyMapping {
}
