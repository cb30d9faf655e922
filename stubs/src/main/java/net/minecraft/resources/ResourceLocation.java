// Stand-in for the game's ResourceLocation (not available here): only what this project calls.
package net.minecraft.resources;

public class ResourceLocation {
}
