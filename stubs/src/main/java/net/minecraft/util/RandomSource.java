// Stand-in for the game's RandomSource (not available here): only what this project calls.
package net.minecraft.util;

public interface RandomSource {
}
