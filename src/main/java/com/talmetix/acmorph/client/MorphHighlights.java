package com.talmetix.acmorph.client;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.Entity;

/**
 * Client-side timed glow marks keyed by entity id, expiring against a shared client tick.
 */
public final class MorphHighlights {
    /** White scan highlight. */
    public static final int SCAN_COLOR = 0xFFFFFF;
    /**
     * 1200 ticks, one minute at 20 ticks per second.
     */
    public static final int SCAN_TICKS = 20 * 60;
    /** Cyan Hull Breaker highlight. */
    public static final int HULLBREAKER_COLOR = 0x00FFFF;

    /** entity id -> {rgb, expiresAtTick} */
    private static final Map<Integer, int[]> HIGHLIGHTS = new ConcurrentHashMap<>();
    /**
     * Counts only tick() calls and is shared by every mark.
     */
    private static int clientTick;

    private MorphHighlights() {
    }

    /** Client tick: advance the shared clock and expire finished highlights. */
    public static void tick() {
        clientTick++;
        // Same rule as the lookups: a mark is gone once its expiry is at or below the clock.
        HIGHLIGHTS.values().removeIf(entry -> entry[1] <= clientTick);
    }

    public static void highlight(Entity entity, int color, int ticks) {
        // ticks of 0 or less give a mark that never reads as live.
        int expiry = clientTick + ticks;
        // A fresh ping must never shorten a longer timed mark (refreshes keep the longest life).
        HIGHLIGHTS.compute(entity.m_19879_(), (id, existing) -> existing != null && existing[1] > expiry
                ? new int[] {existing[0], existing[1]}
                : new int[] {color, expiry});
    }

    public static boolean isHighlighted(Entity entity) {
        int[] mark = HIGHLIGHTS.get(entity.m_19879_());
        return mark != null && mark[1] > clientTick;
    }

    /** RGB color of a live mark, or -1 when unmarked. */
    public static int colorOf(Entity entity) {
        // -1 can't be a colour here, since the RGB values are non-negative.
        int[] mark = HIGHLIGHTS.get(entity.m_19879_());
        return mark != null && mark[1] > clientTick ? mark[0] : -1;
    }

    public static void clear() {
        HIGHLIGHTS.clear();
    }
}
