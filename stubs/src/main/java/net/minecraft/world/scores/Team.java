// Stand-in for the game's Team (not available here): only what this project calls.
package net.minecraft.world.scores;

import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Component;

/** A team of score holders: who is allied and how name tags show. */
public abstract class Team {

    /** isAlliedTo: the same team. */
    public boolean m_83536_(Team other) {
        return other != null && this == other;
    }

    /** getFormattedName: a name decorated as the team shows it. */
    public abstract MutableComponent m_6870_(Component name);

    /** canSeeFriendlyInvisibles */
    public abstract boolean m_6259_();

    /** getNameTagVisibility */
    public abstract Visibility m_7470_();

    public enum Visibility {
        ALWAYS,
        NEVER,
        HIDE_FOR_OTHER_TEAMS,
        HIDE_FOR_OWN_TEAM
    }
}
