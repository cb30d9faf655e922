// Stand-in for the game's Fluid (not available here): only what this project calls.
package net.minecraft.world.level.material;

public class Fluid {
}
