// Stand-in for the game's TickableSoundInstance (not available here): only what this project calls.
package net.minecraft.client.resources.sounds;

public interface TickableSoundInstance extends SoundInstance {
}
