/*
 * Keeps a per-player walk cycle for the sauropod morph on the client: a position that grows by a
 * speed each game tick, with speed eased toward a walk or whip pace. advanceIntent steps it from
 * the player's input and advanceObserved from seen movement. A recent intent step blocks observed
 * ones, and claim stops any second step in the same game tick. slamAt turns the position into a 0
 * to 1 foot-slam value read by gate and takeFootPlant. The getters fall back to resting values for
 * players with no gait.
 */
package com.talmetix.acmorph.client;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;

public final class SauropodGait {

    public static final float SLAM_THRESHOLD = 0.65F;

    /**
     * Ticks a walk keeps stepping after the last observed movement, bridging ticks where the
     * player did not move.
     */
    private static final int WALK_LATCH_TICKS = 20;

    /**
     * An intent step at game time T blocks observed steps at T and T+1.
     */
    private static final int INTENT_GRACE_TICKS = 1;

    /**
     * Because pi times 0.333 is about 1.04615, slamAt(RESTING_POSITION, 0.333) is cos(acos(0.05))
     * = 0.05. That is exactly the plant threshold, so a new gait starts with a foot just planted.
     */
    private static final float RESTING_POSITION =
            (float) ((Math.acos(0.05D) + 1.046150353645401D) / 0.1D);

    private static final float WALK_PACE = 1.0F;

    private static final float WHIP_PACE = 4.0F;

    private static final float WHIP_RAMP = 0.66F;

    private static final int STEP_SOUND_COOLDOWN = 5;

    private static final class Gait {
        float pos = RESTING_POSITION;
        float prevPos = RESTING_POSITION;
        float speed;
        float prevSpeed;
        long tick = Long.MIN_VALUE;
        long intentTick = Long.MIN_VALUE;
        boolean legsMoving;
        int walkLatch;
        int stepSoundCooldown;
    }

    /**
     * Entries are created by the first advance call for a player and live until clear or clearAll;
     * the getters never create one.
     */
    private static final Map<UUID, Gait> GAITS = new ConcurrentHashMap<>();

    private SauropodGait() {
    }

    private static Gait gait(UUID player) {
        return GAITS.computeIfAbsent(player, id -> new Gait());
    }

    public static void advanceIntent(Player player, boolean whip, boolean wantsToMove) {
        Gait gait = gait(player.m_20148_());
        if (!claim(gait, player)) {
            return;
        }
        gait.intentTick = gait.tick;
        step(gait, whip, wantsToMove || whip);
    }

    public static void advanceObserved(Player player, boolean whip, boolean moved) {
        Gait gait = gait(player.m_20148_());
        if (drivenByIntent(gait, player)) {
            return;
        }
        if (!claim(gait, player)) {
            return;
        }
        if (moved) {
            gait.walkLatch = WALK_LATCH_TICKS;
        } else if (gait.walkLatch > 0) {
            gait.walkLatch--;
        }
        step(gait, whip, gait.walkLatch > 0 || whip);
    }

    private static boolean drivenByIntent(Gait gait, Player player) {
        if (gait.intentTick == Long.MIN_VALUE) {
            return false;
        }
        long since = player.m_9236_().m_46467_() - gait.intentTick;
        return since >= 0 && since <= INTENT_GRACE_TICKS;
    }

    // False when the gait has already been stepped this game tick.
    private static boolean claim(Gait gait, Player player) {
        long now = player.m_9236_().m_46467_();
        if (now == gait.tick) {
            return false;
        }
        gait.tick = now;
        return true;
    }

    /**
     * pos grows by the old speed before speed changes, so a change of pace shows one tick later.
     * With legs still, the foot slides only until slamAt(pos, 0.333) reaches 0.05, never by more
     * than the current speed, while speed drops 0.025 a tick; a speed of 1.0 reaches 0 after 40
     * idle steps.
     */
    private static void step(Gait gait, boolean whip, boolean legsMoving) {
        gait.prevPos = gait.pos;
        gait.prevSpeed = gait.speed;
        gait.legsMoving = legsMoving;
        if (gait.stepSoundCooldown > 0) {
            gait.stepSoundCooldown--;
        }
        if (legsMoving) {
            gait.pos += gait.speed;
            gait.speed = whip
                    ? Mth.m_14121_(gait.speed, WHIP_PACE, WHIP_RAMP)
                    : Mth.m_14121_(gait.speed, WALK_PACE, gait.speed > WALK_PACE ? WHIP_RAMP : 0.1F);
        } else {
            float plant = slamAt(gait.pos, 0.333F);
            if (plant > 0.05F) {
                gait.pos += Math.min(plant - 0.05F, gait.speed);
            }
            if (gait.speed > 0.0F) {
                gait.speed = Math.max(0.0F, gait.speed - 0.025F);
            }
        }
    }

    // Reports a foot plant while moving on the ground, at most once per step sound cooldown.
    public static boolean takeFootPlant(UUID player, boolean onGround, boolean moving) {
        // Fires only when the previous position sits at a plant, meaning slam at offset 0.333 of
        // at most 0.05, and speed is positive. The cooldown of 5 counts down once per step, so it
        // fires at most once every 5 steps.
        Gait gait = GAITS.get(player);
        if (gait == null || gait.stepSoundCooldown > 0 || !onGround || !moving || gait.speed <= 0.0F
                || slamAt(gait.prevPos, 0.333F) > 0.05F) {
            return false;
        }
        gait.stepSoundCooldown = STEP_SOUND_COOLDOWN;
        return true;
    }

    /**
     * Rescales the slam at offset 0.66 above SLAM_THRESHOLD to 0 to 1; for example, slam 0.825
     * gives (0.825 - 0.65) / 0.35 = 0.5, and anything under 0.65 gives 0.
     */
    public static float gate(UUID player) {
        float slam = slam(player, 0.66F);
        return slam < SLAM_THRESHOLD ? 0.0F : (slam - SLAM_THRESHOLD) / (1.0F - SLAM_THRESHOLD);
    }

    public static float slam(UUID player, float offset) {
        Gait gait = GAITS.get(player);
        return slamAt(gait == null ? RESTING_POSITION : gait.pos, offset);
    }

    /**
     * The cosine argument grows 0.1 per unit of position, so one period spans about 62.8 units,
     * and the absolute value gives two slam peaks per period.
     */
    public static float slamAt(float walkPos, float offset) {
        return Math.abs((float) Math.cos(walkPos * 0.05F * 2.0F - Math.PI * offset));
    }

    public static float position(UUID player) {
        Gait gait = GAITS.get(player);
        return gait == null ? RESTING_POSITION : gait.pos;
    }

    public static float prevPosition(UUID player) {
        Gait gait = GAITS.get(player);
        return gait == null ? RESTING_POSITION : gait.prevPos;
    }

    public static float speed(UUID player) {
        Gait gait = GAITS.get(player);
        return gait == null ? 0.0F : gait.speed;
    }

    public static float prevSpeed(UUID player) {
        Gait gait = GAITS.get(player);
        return gait == null ? 0.0F : gait.prevSpeed;
    }

    public static boolean areLegsMoving(UUID player) {
        Gait gait = GAITS.get(player);
        return gait != null && gait.legsMoving;
    }

    public static void clear(UUID player) {
        GAITS.remove(player);
    }

    public static void clearAll() {
        GAITS.clear();
    }
}
