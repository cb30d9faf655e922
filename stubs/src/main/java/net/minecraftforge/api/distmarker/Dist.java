// Stand-in for Forge's Dist (not available here): only what this project calls.
package net.minecraftforge.api.distmarker;

/** The physical side: a game client (which also runs its own server) or a dedicated server. */
public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
