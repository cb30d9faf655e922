// Stand-in for the game's Difficulty (not available here): only what this project calls.
package net.minecraft.world;

/** The world's difficulty (a level starts at NORMAL). */
public enum Difficulty {
    PEACEFUL,
    EASY,
    NORMAL,
    HARD;

    /** getId: 0 (peaceful) to 3 (hard) */
    public int m_19028_() {
        return ordinal();
    }
}
