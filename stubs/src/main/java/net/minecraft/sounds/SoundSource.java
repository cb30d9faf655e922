// Stand-in for the game's SoundSource (not available here): only what this project calls.
package net.minecraft.sounds;

/** The volume category a sound plays in. */
public enum SoundSource {
    MUSIC,
    RECORDS,
    BLOCKS,
    HOSTILE,
    NEUTRAL,
    PLAYERS
}
