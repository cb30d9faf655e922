/*
 * Gives a player below half health a regeneration window while in low light, heals them on a fixed
 * interval, and tells tracking clients when the window opens or closes. The window closes at once
 * for players for whom isExempt holds and for players at half health or more.
 */
package com.talmetix.acmorph.server;

import com.talmetix.acmorph.MorphQuery;
import com.talmetix.acmorph.network.DarknessMessage;
import com.talmetix.acmorph.network.MorphNetwork;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.PacketDistributor;

public final class MorphDarkness {

    private static final int DARKNESS_LINGER_TICKS = 30;
    private static final int HEAL_INTERVAL = 30;
    private static final float HEAL_AMOUNT = 1f;

    private static final Map<UUID, Integer> DARKNESS_TIME = new ConcurrentHashMap<>();
    private static final Map<UUID, Boolean> LAST_ACTIVE = new ConcurrentHashMap<>();

    private MorphDarkness() {}

    public static void tick(ServerPlayer player) {
        UUID id = player.m_20148_();
        int time = DARKNESS_TIME.getOrDefault(id, 0);

        if (isExempt(player)) {
            time = 0;
        } else if (player.m_21223_() < player.m_21233_() * 0.5f) {
            // Below half health, darkness keeps a regeneration window open
            if (MorphQuery.getLightLevel(player) <= 7) {
                // Light of 7 or lower refills the window to 30 ticks. Brighter light lets it run
                // down by one per call, so healing continues for up to 30 calls after leaving the
                // dark.
                time = DARKNESS_LINGER_TICKS;
            } else if (time > 0) {
                time--;
            }
            // Example: with max health 20 and health 9 the window is open, and HEAL_AMOUNT is
            // added whenever f_19797_ is a multiple of 30.
            if (time > 0 && player.f_19797_ % HEAL_INTERVAL == 0) {
                player.m_5634_(HEAL_AMOUNT);
            }
        } else {
            time = 0;
        }
        DARKNESS_TIME.put(id, time);

        boolean active = time > 0;
        Boolean last = LAST_ACTIVE.get(id);
        // Messages go out only when the state changes, or on the first call for a player, since
        // last is null then.
        if (last == null || last != active) {
            LAST_ACTIVE.put(id, active);
            MorphNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                    new DarknessMessage(id, active));
        }
    }

    private static boolean isExempt(ServerPlayer player) {
        return player.m_150110_().f_35937_
                || player.m_5833_();
    }

    public static boolean isActive(UUID player) {
        return Boolean.TRUE.equals(LAST_ACTIVE.get(player));
    }

    public static void syncTo(ServerPlayer viewer, UUID about) {
        MorphNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> viewer),
                new DarknessMessage(about, isActive(about)));
    }

    public static void clear(UUID player) {
        DARKNESS_TIME.remove(player);
        LAST_ACTIVE.remove(player);
    }
}
