// Stand-in for the game's DifficultyInstance (not available here): only what this project calls.
package net.minecraft.world;

/** The difficulty that applies at a place (here: the level's difficulty). */
public class DifficultyInstance {
    private final Difficulty base;

    public DifficultyInstance(Difficulty base) {
        this.base = base;
    }
}
