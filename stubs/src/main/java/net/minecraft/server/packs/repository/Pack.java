// Stand-in for the game's Pack (not available here): only what this project calls.
package net.minecraft.server.packs.repository;

public class Pack {
    public enum Position {
    }
}
