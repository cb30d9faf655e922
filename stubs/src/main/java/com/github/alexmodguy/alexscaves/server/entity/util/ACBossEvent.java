// Stand-in for the caves mod's ACBossEvent (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.entity.util;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * A boss bar of the caves mod. The game's ServerBossEvent members the code uses are kept here
 * directly: name, progress, darken-screen flag and the players who see the bar.
 */
public class ACBossEvent {

    private final Component name;
    private final int bossType;
    private final Set<ServerPlayer> players = new LinkedHashSet<>();
    private float progress = 1.0F;
    private boolean darkenScreen;

    public ACBossEvent(Component name, int bossType) {
        this.name = name;
        this.bossType = bossType;
    }

    /** setProgress */
    public void m_142711_(float progress) {
        this.progress = progress;
    }

    /** setDarkenScreen */
    public ACBossEvent m_7005_(boolean darkenScreen) {
        this.darkenScreen = darkenScreen;
        return this;
    }

    /** addPlayer */
    public void m_6543_(ServerPlayer player) {
        players.add(player);
    }

    /** removePlayer */
    public void m_6539_(ServerPlayer player) {
        players.remove(player);
    }

    /** removeAllPlayers */
    public void m_7706_() {
        players.clear();
    }

    /** getPlayers */
    public Collection<ServerPlayer> m_8324_() {
        return Collections.unmodifiableSet(players);
    }
}
