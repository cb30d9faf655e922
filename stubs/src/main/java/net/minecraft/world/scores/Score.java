// Stand-in for the game's Score (not available here): only what this project calls.
package net.minecraft.world.scores;

/** One holder's value of one objective. */
public class Score {

    private final String owner;

    private final Objective objective;

    private int count;

    public Score(String owner, Objective objective) {
        this.owner = owner;
        this.objective = objective;
    }

    /** getScore */
    public int m_83400_() {
        return count;
    }

    @Override
    public String toString() {
        return owner + "/" + objective.m_83320_() + "=" + count;
    }
}
