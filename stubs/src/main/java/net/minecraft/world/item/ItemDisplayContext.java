// Stand-in for the game's ItemDisplayContext (not available here): only what this project calls.
package net.minecraft.world.item;

public enum ItemDisplayContext {
}
