package com.talmetix.acmorph.server;

import com.github.alexmodguy.alexscaves.server.potion.ACEffectRegistry;
import com.talmetix.acmorph.network.MorphNetwork;
import com.talmetix.acmorph.network.StunMessage;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.PacketDistributor;

/**
 * Server-side tracker of which players currently have the Alex's Caves {@code STUNNED} effect.
 * Changes are sent to the player and everyone tracking them; {@link #isStunned(UUID)} reads the
 * last-known state.
 */
public final class MorphStun {

    // Last-known stun state per player UUID; only changes are broadcast.
    private static final Map<UUID, Boolean> LAST_STUNNED = new ConcurrentHashMap<>();

    private MorphStun() {}

    public static boolean isStunned(ServerPlayer player) {
        return player.m_21023_(ACEffectRegistry.STUNNED.get());
    }

    public static boolean isStunned(UUID playerId) {
        return java.lang.Boolean.TRUE.equals(LAST_STUNNED.get(playerId));
    }

    /** Ticks the tracker for one player; broadcasts when the stun state actually changes. */
    public static void tick(ServerPlayer player) {
        UUID id = player.m_20148_();
        boolean stunned = isStunned(player);
        Boolean last = LAST_STUNNED.get(id);
        if (last == null || last != stunned) {
            LAST_STUNNED.put(id, stunned);
            MorphNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new StunMessage(id, stunned));
        }
    }

    /** Pushes the current stun state of one player to a single viewer. */
    public static void syncTo(ServerPlayer viewer, ServerPlayer about) {
        MorphNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> viewer),
            new StunMessage(about.m_20148_(), isStunned(about)));
    }

    public static void clear(UUID playerId) {
        LAST_STUNNED.remove(playerId);
    }
}
