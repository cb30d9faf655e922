// Stand-in for the caves mod's DeepOneReactToPlayerGoal (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.entity.ai;

import com.github.alexmodguy.alexscaves.server.entity.living.DeepOneBaseEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;

/**
 * A deep one picks the nearest player in reach and reacts to them while they stay near: the
 * player is its target while the goal runs.
 */
public class DeepOneReactToPlayerGoal extends Goal {

    /** Reach within which a player is noticed, in blocks. */
    private static final double NOTICE_RANGE = 16.0D;
    /** Reach within which a noticed player is kept, in blocks. */
    private static final double KEEP_RANGE = 32.0D;

    private final DeepOneBaseEntity deepOne;
    private Player player;

    public DeepOneReactToPlayerGoal(DeepOneBaseEntity deepOne) {
        this.deepOne = deepOne;
    }

    /** canUse: chooses the nearest living, non-spectating player within reach. */
    public boolean m_8036_() {
        Player nearest = null;
        double best = NOTICE_RANGE * NOTICE_RANGE;
        for (Player candidate : deepOne.m_9236_().m_6907_()) {
            if (!candidate.m_6084_() || candidate.m_5833_()) {
                continue;
            }
            double dist = candidate.m_20280_(deepOne);
            if (dist <= best) {
                best = dist;
                nearest = candidate;
            }
        }
        player = nearest;
        return player != null;
    }

    /** canContinueToUse: the player is still alive, playing and within reach. */
    public boolean m_8045_() {
        return player != null && player.m_6084_() && !player.m_5833_()
                && player.m_20280_(deepOne) <= KEEP_RANGE * KEEP_RANGE;
    }

    /** start */
    public void m_8056_() {
        deepOne.m_6710_(player);
    }

    /** stop */
    public void m_8041_() {
        if (player != null && deepOne.m_5448_() == player) {
            deepOne.m_6710_(null);
        }
        player = null;
    }
}
