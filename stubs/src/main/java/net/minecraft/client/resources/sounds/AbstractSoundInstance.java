// Stand-in for the game's AbstractSoundInstance (not available here): only what this project calls.
package net.minecraft.client.resources.sounds;

public class AbstractSoundInstance implements SoundInstance {
}
