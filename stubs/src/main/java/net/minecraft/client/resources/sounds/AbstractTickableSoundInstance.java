// Stand-in for the game's AbstractTickableSoundInstance (not available here): only what this project calls.
package net.minecraft.client.resources.sounds;

public class AbstractTickableSoundInstance extends AbstractSoundInstance implements TickableSoundInstance {
}
