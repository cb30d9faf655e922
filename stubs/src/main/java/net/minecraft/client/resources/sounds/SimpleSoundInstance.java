// Stand-in for the game's SimpleSoundInstance (not available here): only what this project calls.
package net.minecraft.client.resources.sounds;

public class SimpleSoundInstance extends AbstractSoundInstance {
}
