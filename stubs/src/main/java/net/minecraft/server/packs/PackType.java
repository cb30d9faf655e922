// Stand-in for the game's PackType (not available here): only what this project calls.
package net.minecraft.server.packs;

/** Client assets or server data. */
public enum PackType {
    CLIENT_RESOURCES,
    SERVER_DATA
}
