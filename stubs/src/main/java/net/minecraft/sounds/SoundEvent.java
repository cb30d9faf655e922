// Stand-in for the game's SoundEvent (not available here): only what this project calls.
package net.minecraft.sounds;

public class SoundEvent {
}
