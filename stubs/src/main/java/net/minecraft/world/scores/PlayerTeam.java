// Stand-in for the game's PlayerTeam (not available here): only what this project calls.
package net.minecraft.world.scores;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/** A named team on a scoreboard, with its members, name prefix/suffix and visibility rules. */
public class PlayerTeam extends Team {

    private final Scoreboard scoreboard;

    private final String name;

    private final Set<String> players = new LinkedHashSet<>();

    private Component prefix = Component.m_237119_();

    private Component suffix = Component.m_237119_();

    private boolean seeFriendlyInvisibles = true;

    private Team.Visibility nameTagVisibility = Team.Visibility.ALWAYS;

    public PlayerTeam(Scoreboard scoreboard, String name) {
        this.scoreboard = scoreboard;
        this.name = name;
    }

    /** formatNameForTeam: the name as the team shows it, or a plain copy without a team. */
    public static MutableComponent m_83348_(Team team, Component name) {
        return team == null ? Component.m_237119_().m_7220_(name) : team.m_6870_(name);
    }

    /** getPlayers: the names of the members. */
    public Set<String> m_6809_() {
        return players;
    }

    @Override
    public MutableComponent m_6870_(Component name) {
        return Component.m_237119_().m_7220_(prefix).m_7220_(name).m_7220_(suffix);
    }

    @Override
    public boolean m_6259_() {
        return seeFriendlyInvisibles;
    }

    @Override
    public Team.Visibility m_7470_() {
        return nameTagVisibility;
    }

}
