// Stand-in for the game's Shapes (not available here): only what this project calls.
package net.minecraft.world.phys.shapes;

public class Shapes {
}
