package com.talmetix.acmorph.client;

import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.util.Mth;

/**
 * Wandering eye rotation for the dummy Mine Guardian. The eye flicks between three stops
 * (-1, 0, 1) and holds on each one before the next flick; a much quicker cadence is used
 * while surfaced.
 */
public final class MineGuardianGaze {
    private static final float[] STOPS = {-1.0F, 0.0F, 1.0F};

    /** Ticks a flick between two stops takes. */
    private static final float FLICK_TICKS = 5.0F;
    /** Hold on one stop before the next flick: minimum plus a random spread. */
    private static final int HOLD_MIN_TICKS = 25;
    private static final int HOLD_SPREAD_TICKS = 70;
    /** Surfaced cadence: much shorter holds and flicks. */
    private static final int SURFACED_HOLD_MIN_TICKS = 2;
    private static final int SURFACED_HOLD_SPREAD_TICKS = 7;
    private static final float SURFACED_FLICK_TICKS = 2.0F;
    /**
     * Once there are more than 64 entries the whole cache is dropped, and every eye restarts
     * centred.
     */
    private static final int CACHE_LIMIT = 64;
    private static final Random RANDOM = new Random();

    /** Per-disguise wander state: current eye stop slides to the next after a hold. */
    private static final class Gaze {
        float from;
        float to;
        float flickStart;
        float holdUntil;
    }

    private static final Map<Integer, Gaze> GAZES = new ConcurrentHashMap<>();

    private MineGuardianGaze() {
    }

    /**
     * Eased eye stop for a disguise at a continuous game tick, flicking between three stops.
     * {@code surfaced} runs the much quicker cadence.
     */
    public static float wander(int dummyId, float now, boolean surfaced) {
        if (GAZES.size() > CACHE_LIMIT) {
            GAZES.clear();
        }
        int holdMin = surfaced ? SURFACED_HOLD_MIN_TICKS : HOLD_MIN_TICKS;
        int holdSpread = surfaced ? SURFACED_HOLD_SPREAD_TICKS : HOLD_SPREAD_TICKS;
        float flick = surfaced ? SURFACED_FLICK_TICKS : FLICK_TICKS;
        // A new eye starts centred. Its first hold is 25 to 94 ticks, or 2 to 8 while surfaced.
        Gaze gaze = GAZES.computeIfAbsent(dummyId, id -> {
            Gaze fresh = new Gaze();
            fresh.from = 0.0F;
            fresh.to = 0.0F;
            fresh.flickStart = now;
            fresh.holdUntil = now + holdMin + RANDOM.nextInt(holdSpread);
            return fresh;
        });
        // Time ran backwards: settle on the current stop rather than interpolate wildly.
        if (now < gaze.flickStart) {
            gaze.from = gaze.to;
            gaze.flickStart = now;
            gaze.holdUntil = now;
        }
        // A longer hold is still pending after switching to the surfaced cadence: re-roll a short one.
        if (surfaced && gaze.holdUntil - now > flick + holdMin + holdSpread) {
            gaze.holdUntil = now + flick + holdMin + RANDOM.nextInt(holdSpread);
        }
        // The next flick is due after the flick time plus a hold, e.g. 5 + 25..94 = 30 to 99
        // ticks.
        if (now >= gaze.holdUntil) {
            gaze.from = gaze.to;
            gaze.to = nextStop(gaze.to);
            gaze.flickStart = now;
            gaze.holdUntil = now + flick + holdMin + RANDOM.nextInt(holdSpread);
        }
        // Clamped, so during a hold the result stays at the target stop.
        float progress = Mth.m_14036_((now - gaze.flickStart) / flick, 0.0F, 1.0F);
        float eased = progress * progress * (3.0F - 2.0F * progress); // smoothstep between stops
        return Mth.m_14179_(eased, gaze.from, gaze.to);
    }

    /** Picks a different stop than the current one so every flick reads as movement. */
    private static float nextStop(float current) {
        // Uniform pick. A repeat is redirected: from the centre to a random edge, from an edge to
        // the centre.
        float pick = STOPS[RANDOM.nextInt(STOPS.length)];
        if (pick == current) {
            pick = current == 0.0F ? (RANDOM.nextBoolean() ? STOPS[0] : STOPS[2]) : 0.0F;
        }
        return pick;
    }

    public static void clear() {
        GAZES.clear();
    }
}
