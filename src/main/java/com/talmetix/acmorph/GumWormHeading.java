package com.talmetix.acmorph;

import com.talmetix.acmorph.server.GumWormRiding;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Steered head orientation, advanced once per tick and cached by entity id.
 * Client and server keep separate maps because each side ticks the entity independently.
 *
 * In riding mode the yaw follows the movement direction; otherwise it follows the head yaw.
 * Both yaw and pitch are rate-capped, so the head swings smoothly instead of snapping.
 */
public final class GumWormHeading {
    private static final double MOVE_EPS = 0.0001D;
    /** Per-tick cap on yaw swing toward the target yaw, in degrees. */
    private static final float YAW_RATE = 25F;
    /** Per-tick cap on pitch response, in degrees. */
    private static final float PITCH_RATE = 5F;

    /**
     * Entries are removed only by clear(), so a head that is never cleared stays in its map.
     */
    private static final Map<UUID, Heading> SERVER = new ConcurrentHashMap<>();
    private static final Map<UUID, Heading> CLIENT = new ConcurrentHashMap<>();

    private GumWormHeading() {
    }

    /** Rate-capped yaw in degrees. */
    public static float yaw(Entity head) {
        return advance(head).yaw;
    }

    /** Travel pitch in degrees toward the movement's vertical component (negative = up). */
    public static float pitch(Entity head) {
        return advance(head).pitch;
    }

    /** Per-tick displacement, capped at 1. */
    public static float speed(Entity head) {
        return advance(head).speed;
    }

    /** Drops any remaining heading state for a dead or unloaded head. */
    public static void clear(UUID head) {
        SERVER.remove(head);
        CLIENT.remove(head);
    }

    private static Heading advance(Entity head) {
        // The map is picked by logical side, so client and server ticks never advance each other's
        // state.
        Map<UUID, Heading> side = head.m_9236_().m_5776_() ? CLIENT : SERVER;
        Heading heading = side.computeIfAbsent(head.m_20148_(), id -> new Heading(head));
        // yaw(), pitch() and speed() each call advance. This guard makes repeat calls in the same
        // tick return cached values instead of stepping again.
        if (heading.lastTick == head.f_19797_) return heading;
        heading.lastTick = head.f_19797_;

        Vec3 pos = head.m_20182_();
        Vec3 delta = pos.m_82546_(heading.lastPos);
        heading.lastPos = pos;
        // On the first call lastPos is the current position, so speed starts at 0.
        heading.speed = Math.min((float) delta.m_82553_(), 1.0F);

        double horizontal = delta.m_165924_();
        // When ridden, steer straight at the movement vector.
        boolean ridden = head instanceof Player player && GumWormRiding.isRidingMode(player);
        float lookYaw;
        if (ridden) {
            // Below MOVE_EPS of horizontal movement the previous yaw is kept, so a near-standstill
            // doesn't swing the head. The factor converts radians to degrees.
            lookYaw = horizontal > MOVE_EPS
                    ? (float) -(Mth.m_14136_(delta.f_82479_, delta.f_82481_) * 57.2957763671875) : heading.yaw;
        } else {
            // Otherwise follow the head yaw (living entities) or the entity yaw.
            lookYaw = head instanceof LivingEntity living ? living.f_20885_ : head.m_146908_();
        }
        // Moves at most YAW_RATE degrees per tick, so a 100 degree turn takes 4 ticks.
        heading.yaw = Mth.m_14148_(heading.yaw, lookYaw, YAW_RATE);
        // With no movement the pitch eases back to level at PITCH_RATE per tick.
        float travelPitch = delta.m_82553_() > MOVE_EPS
                ? (float) -(Mth.m_14136_(delta.f_82480_, horizontal) * 57.2957763671875) : 0F;
        heading.pitch = Mth.m_14148_(heading.pitch, travelPitch, PITCH_RATE);
        return heading;
    }

    /** Mutable per-head record kept in the maps. */
    private static final class Heading {
        float yaw;
        float pitch;
        float speed;
        Vec3 lastPos;
        int lastTick = Integer.MIN_VALUE;

        Heading(Entity head) {
            yaw = head instanceof LivingEntity living ? living.f_20883_ : head.m_146908_();
            pitch = 0F;
            lastPos = head.m_20182_();
        }
    }
}
