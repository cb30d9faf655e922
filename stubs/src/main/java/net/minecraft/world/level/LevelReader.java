// Stand-in for the game's LevelReader (not available here): only what this project calls.
package net.minecraft.world.level;

/** Read access to a level's blocks and its height range. */
public interface LevelReader extends BlockGetter {
    /** getMinBuildHeight */
    int m_141937_();

    /** getMaxBuildHeight (exclusive) */
    int m_151558_();
}
