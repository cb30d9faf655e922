package com.talmetix.acmorph;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

/**
 * Smoothed per-player body yaw used to aim Hullbreaker's chain, cached by player id.
 * Client and server keep separate maps because each side ticks the player independently.
 *
 * The chain follows this angle rather than the raw player yaw, so it catches up over a few
 * ticks. The rate caps how fast the chain turns; smaller values give a smoother chain at the
 * cost of slower turning.
 */
public final class HullbreakerBodyYaw {
    /** Per-tick cap on chain yaw change, in degrees. */
    private static final float TURN_RATE = 5F;

    /**
     * Entries stay until clear() removes them.
     */
    private static final Map<UUID, State> SERVER = new ConcurrentHashMap<>();
    private static final Map<UUID, State> CLIENT = new ConcurrentHashMap<>();

    private HullbreakerBodyYaw() {
    }

    /** Smoothed body yaw, advanced once per tick and cached. */
    public static float advance(Entity player) {
        Map<UUID, State> side = player.m_9236_().m_5776_() ? CLIENT : SERVER;
        State state = side.computeIfAbsent(player.m_20148_(), id -> new State(player));
        // Several callers in one tick advance the yaw only once. The initial lastTick never
        // matches a tick count, so the first call always advances.
        if (state.lastTick == player.f_19797_) return state.yaw;
        state.lastTick = player.f_19797_;
        // At a TURN_RATE of 5, a 90 degree turn takes 18 ticks to catch up.
        state.yaw = Mth.m_14148_(state.yaw, player.m_146908_(), TURN_RATE);
        return state.yaw;
    }

    /** Drops a dead or unloaded player's smoothing state. */
    public static void clear(UUID player) {
        SERVER.remove(player);
        CLIENT.remove(player);
    }

    /** Mutable per-player record kept in the maps. */
    private static final class State {
        float yaw;
        int lastTick = Integer.MIN_VALUE;

        State(Entity player) {
            yaw = player.m_6080_();
        }
    }
}
