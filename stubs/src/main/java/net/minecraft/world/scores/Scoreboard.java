// Stand-in for the game's Scoreboard (not available here): only what this project calls.
package net.minecraft.world.scores;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.chat.Component;

/** Objectives, scores per holder name, display slots and teams. */
public class Scoreboard {

    /** Display slot 0: the player list; 1: the sidebar; 2: below the name. */
    private final Objective[] displaySlots = new Objective[19];

    private final Map<String, Objective> objectives = new LinkedHashMap<>();

    private final Map<String, Map<Objective, Score>> scores = new HashMap<>();

    private final Map<String, PlayerTeam> teams = new LinkedHashMap<>();

    private final Map<String, PlayerTeam> teamOfPlayer = new HashMap<>();

    public Scoreboard() {
    }

    /** getDisplayObjective (null when the slot is empty) */
    public Objective m_83416_(int slot) {
        return displaySlots[slot];
    }

    /** getOrCreatePlayerScore */
    public Score m_83471_(String holder, Objective objective) {
        return scores.computeIfAbsent(holder, k -> new HashMap<>())
                .computeIfAbsent(objective, o -> new Score(holder, o));
    }

    /** getPlayersTeam (null when none) */
    public PlayerTeam m_83500_(String holder) {
        return teamOfPlayer.get(holder);
    }
}
