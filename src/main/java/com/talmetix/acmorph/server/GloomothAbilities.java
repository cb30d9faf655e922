/*
 * Turns a player's f_35936_ ability flag on each tick and undoes this later. tick sets the flag,
 * pushes it with m_6885_(), and records in PREV_MAYFLY that it was off; clear restores the flag
 * from that record.
 */
package com.talmetix.acmorph.server;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;

public final class GloomothAbilities {

    private static final Map<UUID, Boolean> PREV_MAYFLY = new ConcurrentHashMap<>();

    private GloomothAbilities() {
    }

    public static void tick(ServerPlayer player) {
        if (!player.m_150110_().f_35936_) {
            // putIfAbsent keeps the first record, so setting the flag again later never overwrites
            // the remembered prior state.
            PREV_MAYFLY.putIfAbsent(player.m_20148_(), false);
            player.m_150110_().f_35936_ = true;
            player.m_6885_();
        }
    }

    /**
     * Does nothing for players that tick never changed. The flag stays on if it was on before or
     * if m_7500_() or m_5833_() holds; when it goes off, f_35935_ is cleared too, and f_19789_ is
     * zeroed.
     */
    public static void clear(ServerPlayer player) {
        Boolean prev = PREV_MAYFLY.remove(player.m_20148_());
        if (prev == null) {
            return;
        }
        boolean mayfly = prev || player.m_7500_() || player.m_5833_();
        player.m_150110_().f_35936_ = mayfly;
        if (!mayfly) {
            player.m_150110_().f_35935_ = false;
        }
        player.m_6885_();
        player.f_19789_ = 0.0f;
    }
}
