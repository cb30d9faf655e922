// Stand-in for Forge's LogicalSide (not available here): only what this project calls.
package net.minecraftforge.fml;

/** Which game logic runs: the client's or the server's (both live in one JVM here). */
public enum LogicalSide {
    CLIENT,
    SERVER
}
