package com.talmetix.acmorph.server;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * The distance a player covered during the last tick, measured from the positions the entity reports
 * rather than from its velocity.
 */
public final class MorphMotion {

    /** A move farther than this in one tick is treated as a teleport. */
    private static final double TELEPORT_DISTANCE = 8.0D;

    private static final Map<UUID, Vec3> LAST = new ConcurrentHashMap<>();
    private static final Map<UUID, Vec3> DELTA = new ConcurrentHashMap<>();

    private MorphMotion() {}

    public static void update(ServerPlayer player) {
        UUID id = player.m_20148_();
        Vec3 now = player.m_20182_();

        // The new position is always stored, even after a teleport, so the next tick measures from
        // where the player landed.
        Vec3 last = LAST.put(id, now);
        // Squared distances skip the square root: 8 blocks is compared as 64.
        if (last == null || last.m_82557_(now) > TELEPORT_DISTANCE * TELEPORT_DISTANCE) {
            // The first tick or a teleport counts as no movement.
            DELTA.put(id, Vec3.f_82478_);
            return;
        }

        DELTA.put(id, now.m_82546_(last));
    }

    public static Vec3 delta(ServerPlayer player) {
        return DELTA.getOrDefault(player.m_20148_(), Vec3.f_82478_);
    }

    public static void clear(UUID id) {
        // With both entries removed, the next update counts as a first tick and yields zero.
        LAST.remove(id);
        DELTA.remove(id);
    }
}
