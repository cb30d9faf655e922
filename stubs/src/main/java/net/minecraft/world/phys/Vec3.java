// Stand-in for the game's Vec3 (not available here): only what this project calls.
package net.minecraft.world.phys;

public class Vec3 {
}
