// Stand-in for the game's SoundInstance (not available here): only what this project calls.
package net.minecraft.client.resources.sounds;

public interface SoundInstance {
    public enum Attenuation {
    }
}
