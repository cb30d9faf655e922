// Stand-in for the game's TagKey (not available here): only what this project calls.
package net.minecraft.tags;

public class TagKey<T> {
}
