// Stand-in for the game's FluidTags (not available here): only what this project calls.
package net.minecraft.tags;

public class FluidTags {
}
