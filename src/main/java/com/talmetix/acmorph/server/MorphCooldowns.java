/*
 * Keeps per-player ability cooldowns as the level time at which each ability becomes usable again,
 * under the string keys and default tick lengths declared here. arm records a ready time,
 * remaining and ready read it, and tryUse checks and arms in one call. clear forgets a player
 * entirely.
 */
package com.talmetix.acmorph.server;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public final class MorphCooldowns {

    public static final String UNDERZEALOT_BURROW = "underzealot_burrow";
    public static final int UNDERZEALOT_BURROW_TICKS = 600;

    public static final String CORRODENT_DIG = "corrodent_dig";
    public static final int CORRODENT_DIG_TICKS = 300;

    public static final String GUM_WORM_LEAP = "gum_worm_leap";
    public static final int GUM_WORM_LEAP_TICKS = 160;

    public static final String NOTOR_HOLOGRAM = "notor_hologram";
    public static final int NOTOR_HOLOGRAM_TICKS = 300;

    public static final String TREMORZILLA_TAIL = "tremorzilla_tail";
    public static final int TREMORZILLA_TAIL_TICKS = 160;

    public static final String TREMORSAURUS_GRAB = "tremorsaurus_grab";
    public static final int TREMORSAURUS_GRAB_TICKS = 200;

    public static final String GROTTOCERATOPS_GRAZE = "grottoceratops_graze";
    public static final int GROTTOCERATOPS_GRAZE_TICKS = 200;

    public static final String GROTTOCERATOPS_TAIL = "grottoceratops_tail";
    public static final int GROTTOCERATOPS_TAIL_TICKS = 34;

    public static final String RELICHEIRUS_PUSH_TREE = "relicheirus_push_tree";
    public static final int RELICHEIRUS_PUSH_TREE_TICKS = 200;

    public static final String RELICHEIRUS_NIBBLE = "relicheirus_nibble";
    public static final int RELICHEIRUS_NIBBLE_TICKS = 120;

    public static final String ATLATITAN_EAT = "atlatitan_eat";
    public static final int ATLATITAN_EAT_TICKS = 120;

    public static final String BOUNDROID_SLAM = "boundroid_slam";
    public static final int BOUNDROID_SLAM_TICKS = 120;

    public static final String MAGNETRON_FORM = "magnetron_form";
    public static final int MAGNETRON_FORM_TICKS = 200;

    public static final String SUBTERRANODON_BEAK = "subterranodon_beak";
    public static final int SUBTERRANODON_BEAK_TICKS = 20;

    /**
     * Maps player UUID to ability key to ready time. Inner maps are created on the first arm and
     * are only dropped whole by clear.
     */
    private static final Map<UUID, Map<String, Long>> READY_AT = new ConcurrentHashMap<>();

    private MorphCooldowns() {}

    /**
     * Example: arming at time 1000 for 600 ticks gives ready time 1600; at 1450 this returns 150,
     * and from 1600 on it is clamped to 0. Unknown players and abilities return 0.
     */
    public static long remaining(Player player, String ability) {
        Map<String, Long> abilities = READY_AT.get(player.m_20148_());
        if (abilities == null) return 0;
        Long readyAt = abilities.get(ability);
        return readyAt == null ? 0 : Math.max(0L, readyAt - player.m_9236_().m_46467_());
    }

    public static boolean ready(Player player, String ability) {
        return remaining(player, ability) <= 0;
    }

    /**
     * Overwrites any earlier ready time, so arming again restarts the cooldown from now instead of
     * extending it.
     */
    public static void arm(Player player, String ability, int ticks) {
        READY_AT.computeIfAbsent(player.m_20148_(), id -> new ConcurrentHashMap<>())
                .put(ability, player.m_9236_().m_46467_() + ticks);
    }

    /**
     * Arms only on success, so a refused attempt leaves the running cooldown unchanged.
     */
    public static boolean tryUse(ServerPlayer player, String ability, int ticks) {
        if (remaining(player, ability) > 0) return false;
        arm(player, ability, ticks);
        return true;
    }

    public static void clear(UUID player) {
        READY_AT.remove(player);
    }
}
