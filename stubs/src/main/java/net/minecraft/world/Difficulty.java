// Stand-in for the game's Difficulty (not available here): only what this project calls.
package net.minecraft.world;

public enum Difficulty {
}
