package com.talmetix.acmorph.client;

import com.github.alexmodguy.alexscaves.server.entity.ACFrogRegistry;
import com.github.alexmodguy.alexscaves.server.entity.living.SauropodBaseEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.SubterranodonEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.TrilocarisEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.VallumraptorEntity;
import com.github.alexthe666.citadel.animation.Animation;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.animal.frog.Frog;
import net.minecraft.world.entity.player.Player;

/**
 * Client-side morph animation state, kept per player UUID in concurrent maps. Each update method
 * advances its own copy of the progress values and writes them onto the dummy entity used for
 * rendering.
 */
public final class ClientMorphData {

    public static final class SubterranodonRide {
        public float driveYaw;
        public float drivePitch;
        public float strafe;
        public float forward;
        public float meter;
        public boolean climbing;
        public boolean descending;
        public boolean hovering;
    }

    /**
     * When an entry exists for a player, the subterranodon update takes hovering from it and keeps
     * the wings beating.
     */
    private static final Map<UUID, SubterranodonRide> SUBTERRANODON_RIDES = new ConcurrentHashMap<>();

    /**
     * The vallumraptor update reads a value of 1 here as the elder variant.
     */
    private static final Map<UUID, Integer> GUMMY_COLORS = new ConcurrentHashMap<>();

    // Maps a synced animation id to the sauropod animation; unknown ids give null.
    private static Animation luxtructosaurusAnimation(int anim) {
        return switch (anim) {
            case 1 -> SauropodBaseEntity.ANIMATION_STOMP;
            case 2 -> SauropodBaseEntity.ANIMATION_LEFT_KICK;
            case 3 -> SauropodBaseEntity.ANIMATION_RIGHT_KICK;
            case 4 -> SauropodBaseEntity.ANIMATION_LEFT_WHIP;
            case 5 -> SauropodBaseEntity.ANIMATION_RIGHT_WHIP;
            case 6 -> SauropodBaseEntity.ANIMATION_ROAR;
            case 7 -> SauropodBaseEntity.ANIMATION_SPEW_FLAMES;
            case 8 -> SauropodBaseEntity.ANIMATION_JUMP;
            case 9 -> SauropodBaseEntity.ANIMATION_SPEAK;
            case 10 -> SauropodBaseEntity.ANIMATION_EPIC_DEATH;
            default -> null;
        };
    }

    public static final class SubterranodonState {
        public int attackTick;
        public boolean flying;
        public float meter = 1.0f;
        public float flyProgress;
        public float prevFlyProgress;
        public float flapAmount;
        public float prevFlapAmount;
        public float attackProgress;
        public float prevAttackProgress;
        public float hoverProgress;
        public float prevHoverProgress;
        public float flightPitch;
        public float prevFlightPitch;
        public float flightRoll;
        public float prevFlightRoll;
        public float tailYaw;
        public float prevTailYaw;
        public boolean tailYawSeeded;
    }

    private static final Map<UUID, SubterranodonState> SUBTERRANODON_STATES = new ConcurrentHashMap<>();
    private static final int SUBTERRANODON_ATTACK_TICKS = 7;
    private static final float SUBTERRANODON_RAMP_MAX = 5.0f;
    private static final double SUBTERRANODON_SINK_THRESHOLD = 0.02D;
    private static Field subterranodonFlyProgressField;
    private static Field subterranodonPrevFlyProgressField;
    private static Field subterranodonHoverProgressField;
    private static Field subterranodonPrevHoverProgressField;
    private static Field subterranodonFlapAmountField;
    private static Field subterranodonPrevFlapAmountField;
    private static Field subterranodonFlightPitchField;
    private static Field subterranodonPrevFlightPitchField;
    private static Field subterranodonFlightRollField;
    private static Field subterranodonPrevFlightRollField;
    private static Field subterranodonTailYawField;
    private static Field subterranodonPrevTailYawField;
    private static boolean subterranodonFieldsResolved;
    /**
     * A pulse restarts the attack countdown, so a second pulse inside the 7-tick window extends
     * the attack. Flying and meter are simply overwritten.
     */
    public static void setSubterranodonState(UUID player, boolean attackPulse, boolean flying, float meter) {
        SubterranodonState state = SUBTERRANODON_STATES.computeIfAbsent(player, id -> new SubterranodonState());
        if (attackPulse) {
            state.attackTick = SUBTERRANODON_ATTACK_TICKS;
        }
        state.flying = flying;
        state.meter = meter;
    }

    public static boolean isSubterranodonFlying(UUID player) {
        SubterranodonState state = SUBTERRANODON_STATES.get(player);
        return state != null && state.flying;
    }

    /**
     * With no state yet this returns a full meter of 1.0, matching the field's default.
     */
    public static float getSubterranodonMeter(UUID player) {
        SubterranodonState state = SUBTERRANODON_STATES.get(player);
        return state == null ? 1.0f : state.meter;
    }

    /**
     * Both progress values ramp between 0 and 5, so the result runs from 0 to 1. For example,
     * flyProgress 5 and hoverProgress 2 give 0.6. A hover that is further along than flight is
     * clamped to 0.
     */
    public static float getSubterranodonFlight(UUID player) {
        SubterranodonState state = SUBTERRANODON_STATES.get(player);
        return state == null ? 0.0f : Math.max(0.0f, (state.flyProgress - state.hoverProgress) * 0.2f);
    }

    /**
     * Call once per tick. The prev* values are copied before anything advances, so each pair holds
     * this tick and the tick before.
     */
    public static void updateSubterranodonState(SubterranodonEntity dummy, Player player, UUID id) {
        SubterranodonState state = SUBTERRANODON_STATES.computeIfAbsent(id, key -> new SubterranodonState());
        resolveSubterranodonFields();
        dummy.setFlying(state.flying);
        SubterranodonRide talons = SUBTERRANODON_RIDES.get(id);
        // A ride entry decides hovering. Without one, hovering is inferred only while flying, from
        // the thresholds on the player's motion below.
        boolean hovering = talons != null
                ? talons.hovering
                : state.flying && player.m_20184_().f_82480_ > -0.05D && player.m_20184_().m_165925_() < 0.01D;
        dummy.setHovering(hovering);
        state.prevFlyProgress = state.flyProgress;
        state.prevHoverProgress = state.hoverProgress;
        state.prevFlapAmount = state.flapAmount;
        state.prevAttackProgress = state.attackProgress;
        state.prevFlightPitch = state.flightPitch;
        state.prevFlightRoll = state.flightRoll;
        state.prevTailYaw = state.tailYaw;
        // The progress values move by 1 per call, clamped to the range 0 to 5. A full transition
        // therefore takes 5 ticks.
        if (state.flying && state.flyProgress < SUBTERRANODON_RAMP_MAX) {
            state.flyProgress += 1.0f;
        } else if (!state.flying && state.flyProgress > 0.0f) {
            state.flyProgress -= 1.0f;
        }
        if (hovering && state.hoverProgress < SUBTERRANODON_RAMP_MAX) {
            state.hoverProgress += 1.0f;
        } else if (!hovering && state.hoverProgress > 0.0f) {
            state.hoverProgress -= 1.0f;
        }
        // The vertical movement between the two position values read here. It drives both the wing
        // beat and the flight pitch.
        double yMov = player.m_20186_() - player.f_19791_;
        // The wings keep beating while flying as long as the sink per tick stays under 0.02.
        boolean beating = hovering || yMov > 0.0D || (state.flying && yMov > -SUBTERRANODON_SINK_THRESHOLD) || talons != null;
        if (beating) {
            if (state.flapAmount < SUBTERRANODON_RAMP_MAX) {
                state.flapAmount += 1.0f;
            }
        } else if (state.flapAmount > 0.0f) {
            // Wings fold at half the rate they open, so going from 5 to 0 takes 10 ticks.
            state.flapAmount -= 0.5f;
        }
        // attackTick counts down 7 ticks. attackProgress climbs to 5 within the first 5, holds
        // there, and falls back once the countdown ends.
        if (state.attackTick > 0) {
            state.attackTick--;
            if (state.attackProgress < SUBTERRANODON_RAMP_MAX) {
                state.attackProgress += 1.0f;
            }
        } else if (state.attackProgress > 0.0f) {
            state.attackProgress -= 1.0f;
        }
        // This must run after the prev* copies above, or the rotation values would have no
        // previous value to interpolate from.
        tickSubterranodonRotation(dummy, state, yMov);
        dummy.attackProgress = state.attackProgress;
        dummy.prevAttackProgress = state.prevAttackProgress;
        setFloatField(subterranodonFlyProgressField, dummy, state.flyProgress);
        setFloatField(subterranodonPrevFlyProgressField, dummy, state.prevFlyProgress);
        setFloatField(subterranodonHoverProgressField, dummy, state.hoverProgress);
        setFloatField(subterranodonPrevHoverProgressField, dummy, state.prevHoverProgress);
        setFloatField(subterranodonFlapAmountField, dummy, state.flapAmount);
        setFloatField(subterranodonPrevFlapAmountField, dummy, state.prevFlapAmount);
        setFloatField(subterranodonFlightPitchField, dummy, state.flightPitch);
        setFloatField(subterranodonPrevFlightPitchField, dummy, state.prevFlightPitch);
        setFloatField(subterranodonFlightRollField, dummy, state.flightRoll);
        setFloatField(subterranodonPrevFlightRollField, dummy, state.prevFlightRoll);
        setFloatField(subterranodonTailYawField, dummy, state.tailYaw);
        setFloatField(subterranodonPrevTailYawField, dummy, state.prevTailYaw);
    }

    private static void tickSubterranodonRotation(SubterranodonEntity dummy, SubterranodonState state, double yMov) {
        float bodyYaw = dummy.f_20883_;
        // On the first call the tail is seeded from the body yaw, so it does not swing in from 0.
        if (!state.tailYawSeeded) {
            state.tailYawSeeded = true;
            state.tailYaw = bodyYaw;
            state.prevTailYaw = bodyYaw;
        }
        // -57.29578 converts radians to degrees, and the negation pitches the nose up while
        // rising. For example, yMov 0.5 gives -28.6, and values are capped at ±57.3 by the clamp
        // to ±1.
        float pitchTarget = Mth.m_14036_((float) yMov, -1.0f, 1.0f) * -57.29578f;
        state.flightPitch = Mth.m_14148_(state.flightPitch, pitchTarget, 10.0f);
        // Body yaw change wrapped into the -180 to 180 range. Differences within ±1 degree count
        // as no turn.
        float yawDelta = Mth.m_14177_(dummy.f_20884_ - bodyYaw);
        boolean banking = false;
        // While turning in flight, roll builds by 10 per tick. Six ticks of turning reach the ±60
        // cap.
        if (state.flying && yawDelta > 1.0f) {
            state.flightRoll += 10.0f;
            banking = true;
        }
        if (state.flying && yawDelta < -1.0f) {
            state.flightRoll -= 10.0f;
            banking = true;
        }
        // With no turn, roll falls back toward 0 by 5 per tick and never crosses past 0.
        if (!banking) {
            if (state.flightRoll > 0.0f) {
                state.flightRoll = Math.max(state.flightRoll - 5.0f, 0.0f);
            }
            if (state.flightRoll < 0.0f) {
                state.flightRoll = Math.min(state.flightRoll + 5.0f, 0.0f);
            }
        }
        state.flightRoll = Mth.m_14036_(state.flightRoll, -60.0f, 60.0f);
        state.tailYaw = Mth.m_14148_(state.tailYaw, bodyYaw, 8.0f);
    }

    private static void resolveSubterranodonFields() {
        // The flag is set before any lookup, so resolution runs only once, even if a lookup fails.
        if (subterranodonFieldsResolved) return;
        subterranodonFieldsResolved = true;
        Class<?> type = SubterranodonEntity.class;
        subterranodonFlyProgressField = privateField(type, "flyProgress");
        subterranodonPrevFlyProgressField = privateField(type, "prevFlyProgress");
        subterranodonHoverProgressField = privateField(type, "hoverProgress");
        subterranodonPrevHoverProgressField = privateField(type, "prevHoverProgress");
        subterranodonFlapAmountField = privateField(type, "flapAmount");
        subterranodonPrevFlapAmountField = privateField(type, "prevFlapAmount");
        subterranodonFlightPitchField = privateField(type, "flightPitch");
        subterranodonPrevFlightPitchField = privateField(type, "prevFlightPitch");
        subterranodonFlightRollField = privateField(type, "flightRoll");
        subterranodonPrevFlightRollField = privateField(type, "prevFlightRoll");
        subterranodonTailYawField = privateField(type, "tailYaw");
        subterranodonPrevTailYawField = privateField(type, "prevTailYaw");
    }

    public static final class TrilocarisState {
        public int biteTick;
        public boolean crawling;
        public float groundProgress;
        public float prevGroundProgress;
        public float biteProgress;
        public float prevBiteProgress;
    }

    private static final Map<UUID, TrilocarisState> TRILOCARIS_STATES = new ConcurrentHashMap<>();
    private static final int TRILOCARIS_BITE_TICKS = 5;
    private static final float TRILOCARIS_RAMP_MAX = 5.0f;
    private static Field trilocarisGroundProgressField;
    private static Field trilocarisPrevGroundProgressField;
    private static Field trilocarisBiteProgressField;
    private static Field trilocarisPrevBiteProgressField;
    private static boolean trilocarisFieldsResolved;
    /**
     * A pulse restarts the 5-tick bite countdown. The crawling flag is overwritten.
     */
    public static void setTrilocarisState(UUID player, boolean bitePulse, boolean crawling) {
        TrilocarisState state = TRILOCARIS_STATES.computeIfAbsent(player, id -> new TrilocarisState());
        if (bitePulse) {
            state.biteTick = TRILOCARIS_BITE_TICKS;
        }
        state.crawling = crawling;
    }

    public static boolean isTrilocarisCrawling(UUID player) {
        TrilocarisState state = TRILOCARIS_STATES.get(player);
        return state != null && state.crawling;
    }

    /**
     * Call once per tick. The prev* values are copied before advancing.
     */
    public static void updateTrilocarisState(TrilocarisEntity dummy, Player player, UUID id) {
        TrilocarisState state = TRILOCARIS_STATES.computeIfAbsent(id, key -> new TrilocarisState());
        resolveTrilocarisFields();
        dummy.crawling = state.crawling;
        state.prevGroundProgress = state.groundProgress;
        state.prevBiteProgress = state.biteProgress;
        // Crawling counts as grounded even while the player is off the ground.
        boolean down = player.m_20096_() || state.crawling;
        if (down && state.groundProgress < TRILOCARIS_RAMP_MAX) {
            state.groundProgress += 1.0f;
        } else if (!down && state.groundProgress > 0.0f) {
            state.groundProgress -= 1.0f;
        }
        // biteProgress climbs to 5 during the 5-tick countdown, then falls back by 1 per tick.
        if (state.biteTick > 0) {
            state.biteTick--;
            if (state.biteProgress < TRILOCARIS_RAMP_MAX) {
                state.biteProgress += 1.0f;
            }
        } else if (state.biteProgress > 0.0f) {
            state.biteProgress -= 1.0f;
        }
        setFloatField(trilocarisGroundProgressField, dummy, state.groundProgress);
        setFloatField(trilocarisPrevGroundProgressField, dummy, state.prevGroundProgress);
        setFloatField(trilocarisBiteProgressField, dummy, state.biteProgress);
        setFloatField(trilocarisPrevBiteProgressField, dummy, state.prevBiteProgress);
    }

    private static void resolveTrilocarisFields() {
        // The flag is set before any lookup, so resolution runs only once.
        if (trilocarisFieldsResolved) return;
        trilocarisFieldsResolved = true;
        Class<?> type = TrilocarisEntity.class;
        trilocarisGroundProgressField = privateField(type, "groundProgress");
        trilocarisPrevGroundProgressField = privateField(type, "prevGroundProgress");
        trilocarisBiteProgressField = privateField(type, "biteProgress");
        trilocarisPrevBiteProgressField = privateField(type, "prevBiteProgress");
    }

    public static final class GoldenFrogState {
        public int pose;
    }

    private static final Map<UUID, GoldenFrogState> GOLDEN_FROG_STATES = new ConcurrentHashMap<>();
    /**
     * Pose codes: 1 tongue, 2 long jump, 3 croak. Any other value is treated as standing.
     */
    public static void setGoldenFrogState(UUID player, int pose) {
        GOLDEN_FROG_STATES.computeIfAbsent(player, id -> new GoldenFrogState()).pose = pose;
    }

    public static boolean isGoldenFrogLeaping(UUID player) {
        GoldenFrogState state = GOLDEN_FROG_STATES.get(player);
        // Only pose code 2 counts as leaping.
        return state != null && state.pose == 2;
    }

    public static void updateGoldenFrogState(Frog dummy, Player player, UUID id) {
        GoldenFrogState state = GOLDEN_FROG_STATES.computeIfAbsent(id, key -> new GoldenFrogState());
        dummy.m_28464_(ACFrogRegistry.PRIMORDIAL.get());
        // The dummy's tick count is copied from the player so tick-based animation follows the
        // player's clock.
        dummy.f_19797_ = player.f_19797_;
        Pose pose = switch (state.pose) {
            case 1 -> Pose.USING_TONGUE;
            case 2 -> Pose.LONG_JUMPING;
            case 3 -> Pose.CROAKING;
            default -> Pose.STANDING;
        };
        // The pose is written only when it differs from the current one.
        if (dummy.m_20089_() != pose) {
            dummy.m_20124_(pose);
        }
        dummy.f_218464_.m_246184_(player.m_20072_() && !dummy.f_267362_.m_267780_(), dummy.f_19797_);
    }

    public static final class VallumraptorState {
        public int anim;
        public int animTick;
        public boolean leaping;
        public boolean relaxed;
        public float runProgress;
        public float prevRunProgress;
        public float leapProgress;
        public float prevLeapProgress;
        public float relaxedProgress;
        public float prevRelaxedProgress;
        public float tailYaw;
        public float prevTailYaw;
        public boolean tailYawSeeded;
        public float puzzleRot;
        public float prevPuzzleRot;
        public float targetPuzzleRot;
        public float sitProgress;
        public float prevSitProgress;
    }

    private static final Map<UUID, VallumraptorState> VALLUMRAPTOR_STATES = new ConcurrentHashMap<>();
    private static final float VALLUMRAPTOR_RAMP_MAX = 5.0f;
    private static final float VALLUMRAPTOR_RELAXED_RAMP_MAX = 20.0f;
    private static final float VALLUMRAPTOR_SIT_RAMP_MAX = 5.0f;
    private static final float VALLUMRAPTOR_TAIL_RATE = 8.0f;
    private static final float VALLUMRAPTOR_PUZZLE_RATE = 6.0f;
    private static final float VALLUMRAPTOR_PUZZLE_RANGE = 50.0f;
    private static Field vallumraptorRunProgressField;
    private static Field vallumraptorPrevRunProgressField;
    private static Field vallumraptorLeapProgressField;
    private static Field vallumraptorPrevLeapProgressField;
    private static Field vallumraptorTailYawField;
    private static Field vallumraptorPrevTailYawField;
    private static Field vallumraptorPrevPuzzleRotField;
    private static Field vallumraptorSitProgressField;
    private static Field vallumraptorPrevSitProgressField;
    private static boolean vallumraptorFieldsResolved;
    private static Field lanternfishLandProgressField;
    private static Field lanternfishPrevLandProgressField;
    private static Field lanternfishFishPitchField;
    private static Field lanternfishPrevFishPitchField;
    private static boolean lanternfishFieldsResolved;
    /**
     * An animPulse of 0 means no new animation. Any nonzero value replaces the current one and
     * restarts its tick at 0.
     */
    public static void setVallumraptorState(UUID player, int animPulse, boolean leaping, boolean relaxed) {
        VallumraptorState state = VALLUMRAPTOR_STATES.computeIfAbsent(player, id -> new VallumraptorState());
        if (animPulse != 0) {
            state.anim = animPulse;
            state.animTick = 0;
        }
        state.leaping = leaping;
        state.relaxed = relaxed;
    }

    private static boolean isVallumraptorElder(UUID id) {
        Integer variant = GUMMY_COLORS.get(id);
        return variant != null && variant == 1;
    }

    public static boolean isVallumraptorLeaping(UUID player) {
        VallumraptorState state = VALLUMRAPTOR_STATES.get(player);
        return state != null && state.leaping;
    }

    public static boolean isVallumraptorRelaxed(UUID player) {
        VallumraptorState state = VALLUMRAPTOR_STATES.get(player);
        return state != null && state.relaxed;
    }

    /**
     * Rooted while relaxed or while animation 10 is active.
     */
    public static boolean isVallumraptorRooted(UUID player) {
        VallumraptorState state = VALLUMRAPTOR_STATES.get(player);
        return state != null && (state.relaxed || state.anim == 10);
    }

    /**
     * Call once per tick. All prev* values are copied before any progress advances.
     */
    public static void updateVallumraptorState(VallumraptorEntity dummy, Player player, UUID id) {
        VallumraptorState state = VALLUMRAPTOR_STATES.computeIfAbsent(id, key -> new VallumraptorState());
        resolveVallumraptorFields();
        boolean running = player.m_20142_();
        dummy.setElder(isVallumraptorElder(id));
        dummy.setRunning(running);
        dummy.setLeaping(state.leaping);
        dummy.setRelaxedForTime(state.relaxed ? 1 : 0);
        state.prevRunProgress = state.runProgress;
        state.prevLeapProgress = state.leapProgress;
        state.prevRelaxedProgress = state.relaxedProgress;
        state.prevTailYaw = state.tailYaw;
        state.prevPuzzleRot = state.puzzleRot;
        state.prevSitProgress = state.sitProgress;
        // Sitting requires the conditions read from the player here, taken together. The
        // out-of-water check excludes swimming.
        boolean sitting = player.m_6144_() && player.m_20096_() && !player.m_20072_();
        if (sitting && state.sitProgress < VALLUMRAPTOR_SIT_RAMP_MAX) {
            state.sitProgress += 1.0f;
        } else if (!sitting && state.sitProgress > 0.0f) {
            state.sitProgress -= 1.0f;
        }
        if (running && state.runProgress < VALLUMRAPTOR_RAMP_MAX) {
            state.runProgress += 1.0f;
        } else if (!running && state.runProgress > 0.0f) {
            state.runProgress -= 1.0f;
        }
        if (state.leaping && state.leapProgress < VALLUMRAPTOR_RAMP_MAX) {
            state.leapProgress += 1.0f;
        } else if (!state.leaping && state.leapProgress > 0.0f) {
            state.leapProgress -= 1.0f;
        }
        // Relaxed ramps to 20 rather than 5, so it takes four times as many ticks as the other
        // transitions.
        if (state.relaxed && state.relaxedProgress < VALLUMRAPTOR_RELAXED_RAMP_MAX) {
            state.relaxedProgress += 1.0f;
        } else if (!state.relaxed && state.relaxedProgress > 0.0f) {
            state.relaxedProgress -= 1.0f;
        }
        // On the first call the tail is seeded from the body yaw, so it does not swing in from 0.
        if (!state.tailYawSeeded) {
            state.tailYawSeeded = true;
            state.tailYaw = dummy.f_20883_;
            state.prevTailYaw = dummy.f_20883_;
        }
        state.tailYaw = Mth.m_14148_(state.tailYaw, dummy.f_20883_, VALLUMRAPTOR_TAIL_RATE);
        tickVallumraptorPuzzle(state, player);
        dummy.relaxedProgress = state.relaxedProgress;
        dummy.prevRelaxedProgress = state.prevRelaxedProgress;
        dummy.setPuzzledHeadRot(state.puzzleRot);
        setFloatField(vallumraptorRunProgressField, dummy, state.runProgress);
        setFloatField(vallumraptorPrevRunProgressField, dummy, state.prevRunProgress);
        setFloatField(vallumraptorLeapProgressField, dummy, state.leapProgress);
        setFloatField(vallumraptorPrevLeapProgressField, dummy, state.prevLeapProgress);
        setFloatField(vallumraptorTailYawField, dummy, state.tailYaw);
        setFloatField(vallumraptorPrevTailYawField, dummy, state.prevTailYaw);
        setFloatField(vallumraptorPrevPuzzleRotField, dummy, state.prevPuzzleRot);
        setFloatField(vallumraptorSitProgressField, dummy, state.sitProgress);
        setFloatField(vallumraptorPrevSitProgressField, dummy, state.prevSitProgress);
        applyVallumraptorAnimation(dummy, state);
    }

    /**
     * Drives the idle head tilt, a random target in the range ±50 approached by at most 6 per
     * tick.
     */
    private static void tickVallumraptorPuzzle(VallumraptorState state, Player player) {
        float current = state.puzzleRot;
        // Distance is taken before the target may change this call. The step below is therefore
        // sized by the old distance.
        float dist = Math.abs(state.targetPuzzleRot - current);
        // Any animation, relaxing, leaping, or horizontal motion above the threshold sends the
        // head back to 0.
        if (state.anim != 0 || state.relaxed || state.leaping || player.m_20184_().m_165925_() > 0.0025D) {
            state.targetPuzzleRot = 0.0f;
        } else if (player.m_217043_().m_188503_(10) == 0 && dist <= 0.1f) {
            if (player.m_217043_().m_188501_() < 0.25f) {
                state.targetPuzzleRot = 0.0f;
            } else {
                // 10% of the time the sign is random. Otherwise it flips the current target's
                // sign. When the current target is 0, signum gives 0, so that path keeps the
                // target at 0.
                float invSignum = player.m_217043_().m_188501_() < 0.1f
                        ? Math.signum(player.m_217043_().m_188501_() - 0.5f)
                        : -Math.signum(state.targetPuzzleRot);
                state.targetPuzzleRot = player.m_217043_().m_188501_() * VALLUMRAPTOR_PUZZLE_RANGE * invSignum;
            }
        }
        // Moves at most 6 per tick without overshooting. For example, going from 0 to a target of
        // 20 gives 6, 12, 18, then 20.
        if (dist > 0.1f) {
            state.puzzleRot = current < state.targetPuzzleRot
                    ? current + Math.min(dist, VALLUMRAPTOR_PUZZLE_RATE)
                    : current - Math.min(dist, VALLUMRAPTOR_PUZZLE_RATE);
        }
    }

}
