// Stand-in for the game's Minecraft (not available here): only what this project calls.
package net.minecraft.client;

public class Minecraft {
}
