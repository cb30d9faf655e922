package com.talmetix.acmorph.client;
import com.github.alexmodguy.alexscaves.server.entity.living.CorrodentEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.GloomothEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.UnderzealotEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.VesperEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.WatcherEntity;
import com.github.alexthe666.citadel.animation.IAnimatedEntity;
import com.talmetix.acmorph.AlexsCavesMorph;
import com.talmetix.acmorph.server.CorrodentAbilities;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;

/**
 * Client-side per-player state for Alex's Caves transformations, used to animate the
 * render dummies: Watcher run/shade ramps, Corrodent trail, bite, dig and fear state,
 * Underzealot ritual poses, the held-Vesper dangle, Gloomoth flight blend and the Vesper bite.
 */
public final class ClientMorphData {

    // ---- Corrodent: bite one-shot progress per player ------------------------------------

    private static final Map<UUID, int[]> CORRODENT_BITES = new ConcurrentHashMap<>();

    // ---- Corrodent: dig / fear state -----------------------------------------------------
    private static final Set<UUID> CORRODENT_DIGGING = ConcurrentHashMap.newKeySet();
    /**
     * CORRODENT_AFRAID and CORRODENT_FEAR_SOURCES are always added to and removed from together.
     */
    private static final Set<UUID> CORRODENT_AFRAID = ConcurrentHashMap.newKeySet();
    /** The light block a player was last frightened by, so they stay frightened until that
     *  light itself falls to the calm threshold (hysteresis — no flicker). */
    private static final Map<UUID, BlockPos> CORRODENT_FEAR_SOURCES = new ConcurrentHashMap<>();
    /** Light contribution at or below which a frightened Corrodent calms down. */
    private static final int CORRODENT_LIGHT_THRESHOLD = 7;
    /** Light contribution above which a Corrodent becomes frightened. */
    private static final int CORRODENT_FEAR_ENTER_LIGHT = 9;

    // ---- Underzealot: ritual pose (0 none, 1 and 3 carry, 2 pray), plus the entity id of
    //      the ritual victim -----------------------------------------------------------------
    private static final Map<UUID, Integer> RITUAL_POSE = new ConcurrentHashMap<>();
    /**
     * RITUAL_VICTIM only has an entry while the same player has a nonzero pose.
     */
    private static final Map<UUID, Integer> RITUAL_VICTIM = new ConcurrentHashMap<>();

    // ---- Watcher: shade mode per player ---------------------------------------------------
    private static final Set<UUID> WATCHER_SHADE = ConcurrentHashMap.newKeySet();

    // ---- Watcher: run and shade progress ramps --------------------------------------------
    //
    // WatcherEntity keeps its run and shade progress in private fields; they are reached by
    // reflection and stepped ±1 per tick between 0 and 5 here.
    private static Field watcherRunProgressField;
    private static Field watcherPrevRunProgressField;
    private static Field watcherShadeProgressField;
    private static Field watcherPrevShadeProgressField;
    private static boolean watcherRampFieldsResolved;

    private static void resolveWatcherRampFields() {
        if (watcherRampFieldsResolved) return;
        // The flag is set before the lookup, so a failed lookup is tried and logged only once.
        // Afterwards the fields stay null and the updates return early.
        watcherRampFieldsResolved = true;
        try {
            watcherRunProgressField = WatcherEntity.class.getDeclaredField("runProgress");
            watcherRunProgressField.setAccessible(true);
            watcherPrevRunProgressField = WatcherEntity.class.getDeclaredField("prevRunProgress");
            watcherPrevRunProgressField.setAccessible(true);
            watcherShadeProgressField = WatcherEntity.class.getDeclaredField("shadeProgress");
            watcherShadeProgressField.setAccessible(true);
            watcherPrevShadeProgressField = WatcherEntity.class.getDeclaredField("prevShadeProgress");
            watcherPrevShadeProgressField.setAccessible(true);
        } catch (Throwable t) {
            AlexsCavesMorph.LOGGER.warn("Could not access Watcher run/shade-progress fields; run pose and shade fade disabled.", t);
        }
    }

    public static void setWatcherShade(UUID player, boolean shade) {
        if (shade) WATCHER_SHADE.add(player);
        else WATCHER_SHADE.remove(player);
    }

    public static boolean isWatcherShade(UUID player) {
        return WATCHER_SHADE.contains(player);
    }

    /** Per-entity eased stride factor: {@code [prev, curr]} approaching a 0/1 target by a
     *  fixed step each tick. Weak-keyed so entries are collected with the dummy. */
    private static final Map<WatcherEntity, float[]> WATCHER_STRIDE_MIX =
            Collections.synchronizedMap(new WeakHashMap<>());

    /** Interpolated stride factor for {@code watcher}; 1 while no ramp has been recorded. */
    public static float watcherStrideMix(WatcherEntity watcher, float partialTick) {
        // Before the first updateWatcherRamps for this dummy there is no entry, and the full
        // factor of 1 is used.
        float[] mix = WATCHER_STRIDE_MIX.get(watcher);
        return mix == null ? 1.0F : Mth.m_14179_(partialTick, mix[0], mix[1]);
    }

    /** Once-per-tick Watcher client work: set the running and shade states, advance the
     *  stride mix by 0.2 toward the sprint target, and move the run + shade progress ±1 per tick. */
    public static void updateWatcherRamps(WatcherEntity dummy, UUID player, boolean running, boolean sprinting) {
        dummy.setRunning(running);

        float target = sprinting ? 1.0F : 0.0F;
        // A new dummy has both slots seeded with the current target, so it starts already settled
        // with no ramp.
        float[] mix = WATCHER_STRIDE_MIX.computeIfAbsent(dummy, d -> new float[]{target, target});
        mix[0] = mix[1];
        // mix[0] takes last tick's value first, then mix[1] steps 0.2 toward the target without
        // passing it. Going from 0 to a target of 1 gives 0.2, 0.4, 0.6, 0.8, 1.0, so a full
        // change takes five ticks.
        mix[1] = target > mix[1] ? Math.min(mix[1] + 0.2F, target) : Math.max(mix[1] - 0.2F, target);

        boolean shade = WATCHER_SHADE.contains(player);
        dummy.setShadeMode(shade);

        resolveWatcherRampFields();
        // Without these fields, only the running and shade flags set above reach the dummy.
        if (watcherRunProgressField == null || watcherShadeProgressField == null) return;
        try {
            float run = watcherRunProgressField.getFloat(dummy);
            // The previous value is written before stepping so the pair always spans exactly one
            // tick.
            watcherPrevRunProgressField.setFloat(dummy, run);
            // The run ramp climbs from 0 to 5 in five running ticks and falls back to 0 over five
            // idle ticks.
            if (running && run < 5.0F) run += 1.0F;
            else if (!running && run > 0.0F) run -= 1.0F;
            watcherRunProgressField.setFloat(dummy, run);

            float fade = watcherShadeProgressField.getFloat(dummy);
            watcherPrevShadeProgressField.setFloat(dummy, fade);
            if (shade && fade < 5.0F) fade += 1.0F;
            else if (!shade && fade > 0.0F) fade -= 1.0F;
            watcherShadeProgressField.setFloat(dummy, fade);
        } catch (Throwable ignored) {
        }
    }

    // ---- Corrodent: body-trail buffer (dig pitch + yaw per recorded tick) -----------------

    private static Field corrodentTrailField;
    private static Field corrodentTrailPointerField;
    private static Field corrodentFakeYRotField;
    private static boolean corrodentTrailFieldsResolved;

    private static void resolveCorrodentTrailFields() {
        if (corrodentTrailFieldsResolved) return;
        corrodentTrailFieldsResolved = true;
        try {
            corrodentTrailField = CorrodentEntity.class.getDeclaredField("trailTransformations");
            corrodentTrailField.setAccessible(true);
            corrodentTrailPointerField = CorrodentEntity.class.getDeclaredField("trailPointer");
            corrodentTrailPointerField.setAccessible(true);
            corrodentFakeYRotField = CorrodentEntity.class.getDeclaredField("fakeYRot");
            corrodentFakeYRotField.setAccessible(true);
        } catch (Throwable t) {
            AlexsCavesMorph.LOGGER.warn("Could not access Corrodent trail fields; the body will not follow turns.", t);
        }
    }

    /**
     * Once-per-tick Corrodent trail step: records the dummy's dig pitch and a smoothed copy
     * of its body yaw into the next slot of its trail buffer, so the body follows turns.
     */
    public static void updateCorrodentTrail(CorrodentEntity dummy) {
        resolveCorrodentTrailFields();
        // All three fields are needed. If any is missing, the trail is left untouched.
        if (corrodentTrailField == null || corrodentTrailPointerField == null || corrodentFakeYRotField == null) return;
        try {
            float digPitch = dummy.getDigPitch();

            // Each row: {pitch, yaw}.
            float[][] trail = (float[][]) corrodentTrailField.get(dummy);
            int pointer = corrodentTrailPointerField.getInt(dummy);
            float fakeYRot = corrodentFakeYRotField.getFloat(dummy);

            // After this tick the pointer becomes 0, so the seeding runs once per dummy.
            if (pointer == -1) {
                // First tick for this dummy: seed the whole trail so the body starts straight.
                fakeYRot = dummy.f_20883_;
                for (float[] row : trail) { row[0] = digPitch; row[1] = fakeYRot; }
            }

            // Approach the body yaw by at most 10° per tick.
            fakeYRot = Mth.m_14148_(fakeYRot, dummy.f_20883_, 10.0F);

            // The trail is a ring buffer. From the last index the pointer wraps to 0 and
            // overwrites the oldest row.
            pointer++;
            if (pointer == trail.length) pointer = 0;
            trail[pointer][0] = digPitch;
            trail[pointer][1] = fakeYRot;
            // The pointer and smoothed yaw are written back so the next tick continues from this
            // slot and angle.
            corrodentTrailPointerField.setInt(dummy, pointer);
            corrodentFakeYRotField.setFloat(dummy, fakeYRot);
        } catch (Throwable ignored) {
        }
    }

    // ---- Corrodent: bite one-shot ---------------------------------------------------------

    /** Start the bite animation for {@code player} (dies out after
     *  {@code ANIMATION_BITE.getDuration()} ticks). */
    public static void startCorrodentBite(UUID player) {
        // A fresh array restarts a bite that is already playing from tick 0.
        CORRODENT_BITES.put(player, new int[]{0});
    }

    /** Apply this player's current bite tick to the dummy, or clear a stale bite animation. */
    public static void applyCorrodentBite(UUID player, CorrodentEntity dummy) {
        if (dummy == null) { return; }
        int[] bite = CORRODENT_BITES.get(player);
        if (bite == null) {
            // With no bite pending, only a bite animation is cleared. Other animations on the
            // dummy are left alone.
            if (dummy.getAnimation() == CorrodentEntity.ANIMATION_BITE) dummy.setAnimation(IAnimatedEntity.NO_ANIMATION);
            return;
        }
        dummy.setAnimation(CorrodentEntity.ANIMATION_BITE);
        dummy.setAnimationTick(bite[0]);
    }

    public static void advanceCorrodentBite(UUID player, CorrodentEntity dummy) {
        int[] bite = CORRODENT_BITES.get(player);
        if (bite == null) return;
        // Applied before the increment so the first advance shows tick 0.
        applyCorrodentBite(player, dummy);
        bite[0]++;
        // The check is '>' and the tick is applied before the increment, so ticks 0 through
        // getDuration() are all shown. With a duration of 10, the entry is removed when the
        // counter reaches 11.
        if (bite[0] > CorrodentEntity.ANIMATION_BITE.getDuration()) {
            CORRODENT_BITES.remove(player);
            // The dummy may be null here. The entry is still removed, so the bite ends on schedule
            // even with no dummy to animate.
            if (dummy != null && dummy.getAnimation() == CorrodentEntity.ANIMATION_BITE) {
                dummy.setAnimation(IAnimatedEntity.NO_ANIMATION);
            }
        }
    }

    // ---- Corrodent: dig / fear state -------------------------------------------------------

    public static void setCorrodentDigging(UUID player, boolean digging) {
        if (digging) {
            CORRODENT_DIGGING.add(player);
            // Starting to dig drops fear and its source at once, matching the rule that a digging
            // Corrodent is never afraid.
            CORRODENT_AFRAID.remove(player);
            CORRODENT_FEAR_SOURCES.remove(player);
        } else {
            CORRODENT_DIGGING.remove(player);
        }
    }

    public static boolean isCorrodentDigging(UUID player) {
        return CORRODENT_DIGGING.contains(player);
    }

    /** Update the fear state from nearby light: a digging Corrodent is never afraid; a frightened
     *  one stays so until its tracked light source falls to the calm threshold; otherwise it
     *  becomes afraid when the nearest light source is bright enough. */
    public static void updateCorrodentFear(UUID id, Player player) {
        // Digging overrides fear every tick, whatever the light.
        if (CORRODENT_DIGGING.contains(id)) {
            CORRODENT_AFRAID.remove(id);
            CORRODENT_FEAR_SOURCES.remove(id);
            return;
        }
        BlockPos tracked = CORRODENT_FEAR_SOURCES.get(id);
        // Hysteresis example: a light contribution of 8 keeps an already frightened Corrodent
        // afraid (8 > 7) but never frightens a calm one (8 is not > 9). While afraid, only the
        // tracked block is checked, so a brighter light elsewhere is ignored until this one calms.
        // On the tick it calms, the method returns without looking for a new source.
        if (CORRODENT_AFRAID.contains(id) && tracked != null) {
            if (CorrodentAbilities.lightContribution(player.m_9236_(), tracked, player.m_20183_()) <= CORRODENT_LIGHT_THRESHOLD) {
                CORRODENT_AFRAID.remove(id);
                CORRODENT_FEAR_SOURCES.remove(id);
            }
            return;
        }
        // With no light source nearby (null), the Corrodent is calm.
        BlockPos nearest = CorrodentAbilities.nearestLightSource(player.m_9236_(), player);
        if (nearest != null
                && CorrodentAbilities.lightContribution(player.m_9236_(), nearest, player.m_20183_()) > CORRODENT_FEAR_ENTER_LIGHT) {
            CORRODENT_AFRAID.add(id);
            CORRODENT_FEAR_SOURCES.put(id, nearest);
        } else {
            CORRODENT_AFRAID.remove(id);
            CORRODENT_FEAR_SOURCES.remove(id);
        }
    }

    public static boolean isCorrodentAfraid(UUID player) {
        return CORRODENT_AFRAID.contains(player);
    }

    @Nullable
    public static BlockPos getCorrodentFearSource(UUID player) {
        return CORRODENT_FEAR_SOURCES.get(player);
    }

    public static boolean hasCorrodentBite(UUID player) {
        return CORRODENT_BITES.containsKey(player);
    }

    // ---- Corrodent: dig pitch, dig and fear ramps ticked on the dummy ------------------------

    private static Field corrodentDigProgressField;
    private static Field corrodentPrevDigProgressField;
    private static Field corrodentFearProgressField;
    private static Field corrodentPrevFearProgressField;
    private static Field corrodentPrevDigPitchField;
    private static boolean corrodentStateFieldsResolved;

    private static void resolveCorrodentStateFields() {
        if (corrodentStateFieldsResolved) return;
        corrodentStateFieldsResolved = true;
        try {
            corrodentDigProgressField = CorrodentEntity.class.getDeclaredField("digProgress");
            corrodentPrevDigProgressField = CorrodentEntity.class.getDeclaredField("prevDigProgress");
            corrodentFearProgressField = CorrodentEntity.class.getDeclaredField("fearProgress");
            corrodentPrevFearProgressField = CorrodentEntity.class.getDeclaredField("prevFearProgress");
            corrodentPrevDigPitchField = CorrodentEntity.class.getDeclaredField("prevDigPitch");
            for (Field f : new Field[]{corrodentDigProgressField, corrodentPrevDigProgressField,
                    corrodentFearProgressField, corrodentPrevFearProgressField, corrodentPrevDigPitchField}) {
                f.setAccessible(true);
            }
        } catch (Throwable t) {
            AlexsCavesMorph.LOGGER.warn("Could not access Corrodent dig/fear fields; dig and fear animation disabled.", t);
        }
    }

    /** One-time init for a Corrodent dummy: set the dig ramp (and its previous value) to the
     *  player's current state so an already-digging player starts fully sunk in. */
    private static void initCorrodentState(Mob dummy, UUID id) {
        // Dummies of any other type are ignored.
        if (!(dummy instanceof CorrodentEntity corrodent)) return;
        resolveCorrodentStateFields();
        if (corrodentDigProgressField == null) return;
        try {
            // 5 is the top of the dig ramp. Writing it to both current and previous values means
            // an already-digging player appears fully sunk with no blend up from 0.
            float depth = CORRODENT_DIGGING.contains(id) ? 5.0F : 0.0F;
            corrodentDigProgressField.setFloat(corrodent, depth);
            corrodentPrevDigProgressField.setFloat(corrodent, depth);
        } catch (Throwable ignored) {
        }
    }

    /** Once-per-tick Corrodent state: copy the player's dig/fear states onto the dummy and
     *  advance its dig pitch, dig progress and fear progress. The dig pitch follows the
     *  player's movement direction only while digging and moving. */
    public static void updateCorrodentState(CorrodentEntity dummy, Player player, UUID id) {
        boolean digging = CORRODENT_DIGGING.contains(id);
        // Afraid is forced false while digging, even if the set still holds the player.
        boolean afraid = digging ? false : CORRODENT_AFRAID.contains(id);
        dummy.setDigging(digging);
        dummy.setAfraid(afraid);

        resolveCorrodentStateFields();
        if (corrodentDigProgressField == null) return;
        try {
            double dx = player.m_20185_() - player.f_19790_;
            double dy = player.m_20186_() - player.f_19791_;
            double dz = player.m_20189_() - player.f_19792_;
            // The squared distance moved this tick must exceed 1.0E-5. That is about 0.0032 blocks
            // per tick, so jitter below that counts as standing still and levels the dig pitch.
            boolean moving = dx * dx + dy * dy + dz * dz > 1.0E-5;

            // Dig pitch: remember last tick's, then ease toward the movement pitch by up to 10°/tick.
            float pitch = dummy.getDigPitch();
            corrodentPrevDigPitchField.setFloat(dummy, pitch);
            // When not digging or standing still, the target is 0, so the pitch eases back to
            // level.
            float target = 0F;
            if (digging && moving) {
                double horizontal = Math.sqrt(dx * dx + dz * dz);
                target = (float) -(Mth.m_14136_(dy, horizontal) * 57.2957763671875);
            }
            dummy.setDigPitch(Mth.m_14148_(pitch, target, 10F));

            // Dig progress: ±1/tick toward 0/5.
            float dig = corrodentDigProgressField.getFloat(dummy);
            // The previous dig and fear values are captured before stepping, as with the pitch
            // above. Each ramp takes five ticks to go between 0 and 5.
            corrodentPrevDigProgressField.setFloat(dummy, dig);
            if (digging && dig < 5F) dig += 1F;
            else if (!digging && dig > 0F) dig -= 1F;
            corrodentDigProgressField.setFloat(dummy, dig);

            // Fear progress: ±1/tick toward 0/5.
            float fear = corrodentFearProgressField.getFloat(dummy);
            corrodentPrevFearProgressField.setFloat(dummy, fear);
            if (afraid && fear < 5F) fear += 1F;
            else if (!afraid && fear > 0F) fear -= 1F;
            corrodentFearProgressField.setFloat(dummy, fear);
        } catch (Throwable ignored) {
        }
    }

    // ---- Underzealot: ritual pose --------------------------------------------------------

    public static void setRitualPose(UUID player, int pose, int victimId) {
        // Pose 0 clears both maps, so getRitualPose falls back to 0 and getRitualVictim to -1.
        if (pose == 0) {
            RITUAL_POSE.remove(player);
            RITUAL_VICTIM.remove(player);
        } else {
            RITUAL_POSE.put(player, pose);
            // A negative victim id means no victim and drops any victim left from an earlier pose.
            if (victimId >= 0) RITUAL_VICTIM.put(player, victimId);
            else RITUAL_VICTIM.remove(player);
        }
    }

    public static int getRitualPose(UUID player) {
        return RITUAL_POSE.getOrDefault(player, 0);
    }

    /** Entity id of this player's ritual victim, or -1. */
    public static int getRitualVictim(UUID player) {
        return RITUAL_VICTIM.getOrDefault(player, -1);
    }

    // ---- Underzealot: carry/pray progress interpolation ------------------------------------

    private static Field carryingProgressField;
    private static Field prevCarryingProgressField;
    private static Field prayingProgressField;
    private static Field prevPrayingProgressField;
    private static boolean ritualFieldsResolved;

    private static void resolveRitualFields() {
        if (ritualFieldsResolved) return;
        ritualFieldsResolved = true;
        try {
            carryingProgressField = UnderzealotEntity.class.getDeclaredField("carryingProgress");
            prevCarryingProgressField = UnderzealotEntity.class.getDeclaredField("prevCarryingProgress");
            prayingProgressField = UnderzealotEntity.class.getDeclaredField("prayingProgress");
            prevPrayingProgressField = UnderzealotEntity.class.getDeclaredField("prevPrayingProgress");
            for (Field f : new Field[]{carryingProgressField, prevCarryingProgressField,
                    prayingProgressField, prevPrayingProgressField}) {
                f.setAccessible(true);
            }
        } catch (Throwable t) {
            AlexsCavesMorph.LOGGER.warn("Could not access Underzealot ritual fields; ritual pose disabled.", t);
        }
    }

    /**
     * Advance the Underzealot dummy's carry/pray progress one step toward its player's pose,
     * once per tick. Pose 1/3 carry, pose 2 prays, anything else idles.
     */
    public static void updateRitualPose(Mob dummy, UUID id) {
        if (!(dummy instanceof UnderzealotEntity underzealot)) return;
        resolveRitualFields();
        if (carryingProgressField == null) return;
        int pose = getRitualPose(id);
        try {
            // The two ramps move independently. Switching from carry to pray lowers one while the
            // other rises over the same five ticks.
            ramp(carryingProgressField, prevCarryingProgressField, underzealot, pose == 1 || pose == 3);
            ramp(prayingProgressField, prevPrayingProgressField, underzealot, pose == 2);
        } catch (Throwable ignored) {
        }
    }

    /** Step a 0..5 progress ramp one unit toward {@code raised}, capturing last tick's value into
     *  the {@code prev} field. */
    private static void ramp(Field field, Field prevField, UnderzealotEntity uz, boolean raised)
            throws IllegalAccessException {
        float value = field.getFloat(uz);
        prevField.setFloat(uz, value);
        if (raised && value < 5.0F) value += 1.0F;
        else if (!raised && value > 0.0F) value -= 1.0F;
        field.setFloat(uz, value);
    }

    // ---- Vesper: held-vesper dangle pose (capturedProgress) --------------------------------

    private static Field capturedProgressField;
    private static Field prevCapturedProgressField;
    private static boolean capturedFieldsResolved;

    private static void resolveCapturedFields() {
        if (capturedFieldsResolved) return;
        capturedFieldsResolved = true;
        try {
            capturedProgressField = VesperEntity.class.getDeclaredField("capturedProgress");
            prevCapturedProgressField = VesperEntity.class.getDeclaredField("prevCapturedProgress");
            capturedProgressField.setAccessible(true);
            prevCapturedProgressField.setAccessible(true);
        } catch (Throwable t) {
            AlexsCavesMorph.LOGGER.warn("Could not access Vesper captured fields; held-vesper dangle disabled.", t);
        }
    }

    /**
     * Push a Vesper victim toward the dangling pose: raise its captured progress by 2 (capped
     * at 5) and write the same value to the previous field so it doesn't interpolate back.
     */
    public static void forceCapturedPose(Mob victim) {
        if (!(victim instanceof VesperEntity vesper)) return;
        resolveCapturedFields();
        if (capturedProgressField == null) return;
        try {
            // Each call adds 2, capped at 5. From 0, the values are 2, 4, then 5, so three calls
            // reach the full dangle pose.
            float value = Math.min(5.0F, capturedProgressField.getFloat(vesper) + 2.0F);
            prevCapturedProgressField.setFloat(vesper, value);
            capturedProgressField.setFloat(vesper, value);
        } catch (Throwable ignored) {
        }
    }

    // ---- Gloomoth: flight pose blend + banking ---------------------------------------------

    private static Field gloomothFlyProgressField;
    private static Field gloomothPrevFlyProgressField;
    private static Field gloomothFlightPitchField;
    private static Field gloomothPrevFlightPitchField;
    private static Field gloomothFlightRollField;
    private static Field gloomothPrevFlightRollField;
    private static boolean gloomothFieldsResolved;

    private static void resolveGloomothFields() {
        if (gloomothFieldsResolved) return;
        gloomothFieldsResolved = true;
        try {
            gloomothFlyProgressField = GloomothEntity.class.getDeclaredField("flyProgress");
            gloomothPrevFlyProgressField = GloomothEntity.class.getDeclaredField("prevFlyProgress");
            gloomothFlightPitchField = GloomothEntity.class.getDeclaredField("flightPitch");
            gloomothPrevFlightPitchField = GloomothEntity.class.getDeclaredField("prevFlightPitch");
            gloomothFlightRollField = GloomothEntity.class.getDeclaredField("flightRoll");
            gloomothPrevFlightRollField = GloomothEntity.class.getDeclaredField("prevFlightRoll");
            for (Field f : new Field[]{gloomothFlyProgressField, gloomothPrevFlyProgressField,
                    gloomothFlightPitchField, gloomothPrevFlightPitchField,
                    gloomothFlightRollField, gloomothPrevFlightRollField}) {
                f.setAccessible(true);
            }
        } catch (Throwable t) {
            AlexsCavesMorph.LOGGER.warn("Could not access Gloomoth flight fields; the fly/crawl pose blend is disabled.", t);
        }
    }

    /**
     * Once-per-tick Gloomoth dummy update: set the flying state, step the fly progress ±1 toward
     * it, set the flight pitch from the vertical motion {@code dy}, and bank the roll by this
     * tick's yaw change {@code yawDelta}.
     */
    public static void updateGloomothFlight(GloomothEntity dummy, boolean flying, double dy, float yawDelta) {
        dummy.setFlying(flying);
        resolveGloomothFields();
        if (gloomothFlyProgressField == null) return;
        try {
            float fly = gloomothFlyProgressField.getFloat(dummy);
            gloomothPrevFlyProgressField.setFloat(dummy, fly);
            if (flying && fly < 5.0F) fly += 1.0F;
            else if (!flying && fly > 0.0F) fly -= 1.0F;
            gloomothFlyProgressField.setFloat(dummy, fly);

            // Flight pitch follows vertical motion: nose up while rising, down while descending.
            gloomothPrevFlightPitchField.setFloat(dummy, gloomothFlightPitchField.getFloat(dummy));
            // The pitch is set directly from dy with no easing, and it updates even while not
            // flying. For example, dy = 0.1 gives about -14.3.
            gloomothFlightPitchField.setFloat(dummy, (float) (dy * 2.5 * -57.2957763671875));

            // Bank by yaw change, capped at ±60°, easing back to level once the turn ends.
            float roll = gloomothFlightRollField.getFloat(dummy);
            gloomothPrevFlightRollField.setFloat(dummy, roll);
            boolean banking = false;
            // Yaw changes of 1° or less count as no turn. Banking adds 10 per tick, reaching the
            // 60 cap in six ticks.
            if (flying && yawDelta > 1.0F) { roll += 10.0F; banking = true; }
            if (flying && yawDelta < -1.0F) { roll -= 10.0F; banking = true; }
            // Without a turn, or whenever the Gloomoth is not flying, the roll eases back 5 per
            // tick without crossing zero. From 60, it takes twelve ticks to level.
            if (!banking) {
                if (roll > 0.0F) roll = Math.max(roll - 5.0F, 0.0F);
                if (roll < 0.0F) roll = Math.min(roll + 5.0F, 0.0F);
            }
            // The clamp keeps the stored roll within ±60 however long a turn lasts.
            gloomothFlightRollField.setFloat(dummy, Mth.m_14036_(roll, -60.0F, 60.0F));
        } catch (Throwable ignored) {
        }
    }

    // ---- Vesper: flight state fields -------------------------------------------------------

    private static Field vesperFlyProgressField;
    private static Field vesperPrevFlyProgressField;
    private static Field vesperSleepProgressField;
    private static Field vesperPrevSleepProgressField;
    private static Field vesperGroundProgressField;
    private static Field vesperPrevGroundProgressField;
    private static Field vesperFlightPitchField;
    private static Field vesperPrevFlightPitchField;
    private static Field vesperFlightRollField;
    private static Field vesperPrevFlightRollField;
    private static boolean vesperFieldsResolved;

    // ---- Vesper: bite one-shot -------------------------------------------------------------

    private static final Map<UUID, int[]> VESPER_BITES = new ConcurrentHashMap<>();

    public static void startVesperBite(UUID player) {
        // As with the Corrodent bite, starting again restarts a running bite from tick 0.
        VESPER_BITES.put(player, new int[]{0});
    }

    public static boolean hasVesperBite(UUID player) {
        return VESPER_BITES.containsKey(player);
    }

    /** Apply this player's current Vesper bite tick to the dummy, or clear a stale bite animation. */
    public static void applyVesperBite(UUID player, VesperEntity dummy) {
        if (dummy == null) { return; }
        int[] bite = VESPER_BITES.get(player);
        if (bite == null) {
            if (dummy.getAnimation() == VesperEntity.ANIMATION_BITE) dummy.setAnimation(IAnimatedEntity.NO_ANIMATION);
            return;
        }
        dummy.setAnimation(VesperEntity.ANIMATION_BITE);
        dummy.setAnimationTick(bite[0]);
    }

    /** Advance the Vesper bite one tick, ending the one-shot once it plays out. */
    public static void advanceVesperBite(UUID player, VesperEntity dummy) {
        int[] bite = VESPER_BITES.get(player);
        if (bite == null) { return; }
        applyVesperBite(player, dummy);
        bite[0]++;
        // The same '>' rule applies: ticks 0 through getDuration() are shown before the entry is
        // removed, even when the dummy is null.
        if (bite[0] > VesperEntity.ANIMATION_BITE.getDuration()) {
            VESPER_BITES.remove(player);
            if (dummy != null && dummy.getAnimation() == VesperEntity.ANIMATION_BITE) {
                dummy.setAnimation(IAnimatedEntity.NO_ANIMATION);
            }
        }
    }
}
