// Stand-in for the game's SoundEvents (not available here): only what this project calls.
package net.minecraft.sounds;

public class SoundEvents {
}
