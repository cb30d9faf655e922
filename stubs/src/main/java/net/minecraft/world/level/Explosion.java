// Stand-in for the game's Explosion (not available here): only what this project calls.
package net.minecraft.world.level;

/** An explosion; here only its block modes are used. */
public class Explosion {
    /** What an explosion does to blocks. */
    public enum BlockInteraction {
        KEEP,
        DESTROY,
        DESTROY_WITH_DECAY
    }
}
