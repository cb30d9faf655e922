// Stand-in for the game's SoundSource (not available here): only what this project calls.
package net.minecraft.sounds;

public enum SoundSource {
}
