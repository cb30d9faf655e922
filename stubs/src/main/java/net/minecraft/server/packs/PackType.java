// Stand-in for the game's PackType (not available here): only what this project calls.
package net.minecraft.server.packs;

public enum PackType {
}
