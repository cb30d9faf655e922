// Stand-in for the game's Registry (not available here): only what this project calls.
package net.minecraft.core;

/** Only a type here: registry keys and tag keys name it. */
public interface Registry<T> {
}
