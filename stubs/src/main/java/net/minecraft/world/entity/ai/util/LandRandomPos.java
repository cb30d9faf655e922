// Stand-in for the game's LandRandomPos (not available here): only what this project calls.
package net.minecraft.world.entity.ai.util;

public class LandRandomPos {
}
