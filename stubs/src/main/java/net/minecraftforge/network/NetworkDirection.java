// Stand-in for Forge's NetworkDirection (not available here): only what this project calls.
package net.minecraftforge.network;

/** Which way a play-phase packet travels. */
public enum NetworkDirection {
    PLAY_TO_SERVER,
    PLAY_TO_CLIENT
}
