// Stand-in for the game's CompoundContainer (not available here): only what this project calls.
package net.minecraft.world;

public class CompoundContainer {
}
