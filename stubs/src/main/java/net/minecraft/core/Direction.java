// Stand-in for the game's Direction (not available here): only what this project calls.
package net.minecraft.core;

public enum Direction {
}
