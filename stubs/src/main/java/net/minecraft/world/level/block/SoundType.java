// Stand-in for the game's SoundType (not available here): only what this project calls.
package net.minecraft.world.level.block;

public class SoundType {
}
