// Stand-in for the game's Objective (not available here): only what this project calls.
package net.minecraft.world.scores;

import net.minecraft.network.chat.Component;

/** A named score kept for each score holder. */
public class Objective {

    private final Scoreboard scoreboard;

    private final String name;

    private final Component displayName;

    public Objective(Scoreboard scoreboard, String name, Component displayName) {
        this.scoreboard = scoreboard;
        this.name = name;
        this.displayName = displayName;
    }

    /** getName */
    public String m_83320_() {
        return name;
    }

    /** getDisplayName */
    public Component m_83322_() {
        return displayName;
    }
}
