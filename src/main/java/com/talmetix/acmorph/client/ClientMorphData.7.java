package com.talmetix.acmorph.client;
import com.github.alexmodguy.alexscaves.client.particle.ACParticleRegistry;
import com.github.alexmodguy.alexscaves.client.particle.CandicornChargeParticle;
import com.github.alexmodguy.alexscaves.server.entity.living.CandicornEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.SweetishFishEntity;
import com.github.alexmodguy.alexscaves.server.entity.util.GummyColors;
import com.github.alexthe666.citadel.animation.Animation;
import com.github.alexthe666.citadel.animation.IAnimatedEntity;
import com.talmetix.acmorph.AlexsCavesMorph;
import com.talmetix.acmorph.MorphType;
import com.talmetix.acmorph.server.GossamerWormAbilities;
import com.talmetix.acmorph.server.LanternfishAbilities;
import com.talmetix.acmorph.server.MorphProgression;
import com.talmetix.acmorph.server.RadgillAbilities;
import com.talmetix.acmorph.server.SweetishFishAbilities;
import com.talmetix.acmorph.server.TripodfishAbilities;
import java.lang.reflect.Field;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Client-side mirror of synced morph state.
 */
public final class ClientMorphData {

    private static final Set<UUID> GUM_WORM_DIGGING = ConcurrentHashMap.newKeySet();

    private static final Set<UUID> GUM_WORM_BITING = ConcurrentHashMap.newKeySet();

    private static final Set<UUID> GUM_WORM_LEAPING = ConcurrentHashMap.newKeySet();

    /** Player UUID → [attack tick, 1 for a buck / otherwise a stab]. */
    private static final Map<UUID, int[]> CANDICORN_STABS = new ConcurrentHashMap<>();
    /** Morphed Candicorn players that are currently charging. */
    private static final Set<UUID> CANDICORN_CHARGING = ConcurrentHashMap.newKeySet();
    /** Player UUID → [particle cooldown] used to throttle the client-only charge aura. */
    private static final Map<UUID, int[]> CANDICORN_PARTICLE_CD = new ConcurrentHashMap<>();
    /** Morphed Candicorns carrying a saddle. */
    private static final Set<UUID> CANDICORN_SADDLED = ConcurrentHashMap.newKeySet();
    /** Mount UUID → Tremorzilla ride meter. */
    private static final Map<UUID, Float> TREMORZILLA_RIDE_METERS = new ConcurrentHashMap<>();

    public static float getTremorzillaRideMeter(UUID mount) {
        // A mount with no synced meter reads as 0.
        return TREMORZILLA_RIDE_METERS.getOrDefault(mount, 0f);
    }

    /**
     * stab[0] is the tick to show and stab[1] picks buck or stab. The tick is applied before it is
     * incremented, so with a duration of 10, ticks 0 through 10 are shown and the entry is dropped
     * once the counter reaches 11. The counter advances even when there is no dummy.
     */
    public static void advanceCandicornStab(UUID player, CandicornEntity dummy) {
        int[] stab = CANDICORN_STABS.get(player);
        Animation anim = stab != null && stab[1] == 1 ? CandicornEntity.ANIMATION_BUCK : CandicornEntity.ANIMATION_STAB;
        if (stab == null) {
            // Only a stab or buck pose is cleared here, so idle fidgets or other animations on the
            // dummy are left running.
            if (dummy != null && (dummy.getAnimation() == CandicornEntity.ANIMATION_STAB || dummy.getAnimation() == CandicornEntity.ANIMATION_BUCK)) {
                dummy.setAnimation(IAnimatedEntity.NO_ANIMATION);
            }
            return;
        }
        if (dummy != null) {
            dummy.setAnimation(anim);
            dummy.setAnimationTick(stab[0]);
        }
        stab[0]++;
        if (stab[0] > anim.getDuration()) {
            CANDICORN_STABS.remove(player);
            if (dummy != null && dummy.getAnimation() == anim) {
                dummy.setAnimation(IAnimatedEntity.NO_ANIMATION);
            }
        }
    }

    private static Field candicornRunProgressField;
    private static Field candicornPrevRunProgressField;
    private static Field candicornLeapProgressField;
    private static Field candicornPrevLeapProgressField;
    private static Field candicornChargeProgressField;
    private static Field candicornPrevChargeProgressField;
    private static Field candicornTailYawField;
    private static Field candicornPrevTailYawField;
    private static Field candicornLeapPitchField;
    private static Field candicornPrevLeapPitchField;
    private static Field candicornVehicleProgressField;
    private static Field candicornPrevVehicleProgressField;
    private static Field candicornManeAngleField;
    private static Field candicornPrevManeAngleField;
    private static Field candicornSitProgressField;
    private static Field candicornPrevSitProgressField;
    private static boolean candicornFieldsResolved;

    private static void resolveCandicornFields() {
        if (candicornFieldsResolved) {
            return;
        }
        // The flag is set before the lookup so a failed lookup is not retried every tick.
        candicornFieldsResolved = true;
        try {
            Class<?> c = CandicornEntity.class;
            candicornRunProgressField = c.getDeclaredField("runProgress");
            candicornPrevRunProgressField = c.getDeclaredField("prevRunProgress");
            candicornLeapProgressField = c.getDeclaredField("leapProgress");
            candicornPrevLeapProgressField = c.getDeclaredField("prevLeapProgress");
            candicornChargeProgressField = c.getDeclaredField("chargeProgress");
            candicornPrevChargeProgressField = c.getDeclaredField("prevChargeProgress");
            candicornTailYawField = c.getDeclaredField("tailYaw");
            candicornPrevTailYawField = c.getDeclaredField("prevTailYaw");
            candicornLeapPitchField = c.getDeclaredField("leapPitch");
            candicornPrevLeapPitchField = c.getDeclaredField("prevLeapPitch");
            candicornVehicleProgressField = c.getDeclaredField("vehicleProgress");
            candicornPrevVehicleProgressField = c.getDeclaredField("prevVehicleProgress");
            candicornManeAngleField = c.getDeclaredField("maneAngle");
            candicornPrevManeAngleField = c.getDeclaredField("prevManeAngle");
            candicornSitProgressField = c.getDeclaredField("sitProgress");
            candicornPrevSitProgressField = c.getDeclaredField("prevSitProgress");
            for (Field f : new Field[]{candicornRunProgressField, candicornPrevRunProgressField,
                    candicornLeapProgressField, candicornPrevLeapProgressField,
                    candicornChargeProgressField, candicornPrevChargeProgressField,
                    candicornTailYawField, candicornPrevTailYawField,
                    candicornLeapPitchField, candicornPrevLeapPitchField,
                    candicornVehicleProgressField, candicornPrevVehicleProgressField,
                    candicornManeAngleField, candicornPrevManeAngleField,
                    candicornSitProgressField, candicornPrevSitProgressField}) {
                f.setAccessible(true);
            }
        } catch (Throwable t) {
            // Only the run field is nulled because it is the one checked before any progress
            // update. Fields resolved before the failure are therefore never used.
            candicornRunProgressField = null;
            AlexsCavesMorph.LOGGER.warn("Could not access Candicorn animation fields; the run/leap/charge poses are disabled.", t);
        }
    }

    public static void updateCandicornState(CandicornEntity dummy, Player player, Player rider, UUID id) {
        dummy.setVariant(variantFor(id, 5));

        // Running follows the player's sprint; while ridden, the rider's horizontal travel also counts.
        boolean moving = player.m_20142_();
        if (!moving && rider != null) {
            double dx = rider.m_20185_() - rider.f_19790_;
            double dz = rider.m_20189_() - rider.f_19792_;
            // The squared distance is compared with 0.6 squared, so no square root is needed.
            moving = dx * dx + dz * dz > 0.36; // more than 0.6 blocks per tick
        }
        if (dummy.isRunning() != moving) dummy.setRunning(moving);

        // Leaping: while ridden use the rider's airborne state; otherwise the player's.
        boolean leaping = rider != null ? !rider.m_20096_() : !player.m_20096_();
        if (dummy.isLeaping() != leaping) dummy.setLeaping(leaping);

        boolean charging = CANDICORN_CHARGING.contains(id);
        if (dummy.isCharging() != charging) dummy.setCharging(charging);
        // Charge direction follows the rider's (or the player's) yaw.
        float chargeYaw = rider != null ? rider.m_6080_() : player.m_6080_();
        dummy.setChargeYaw(chargeYaw);

        // Mirror the synced saddle.
        boolean saddled = CANDICORN_SADDLED.contains(id);
        if (dummy.m_6254_() != saddled) dummy.setSaddled(saddled);

        // Idle fidgets while unridden and otherwise still: 15% a buck, 45% a tail flick,
        // 40% a nibble.
        driveIdleFidget(dummy, player, id,
                rider == null && !charging && !leaping && !player.m_6047_()
                        && CANDICORN_STABS.get(id) == null,
                200,
                roll -> {
                    float r = roll.nextFloat();
                    if (r < 0.15f) {
                        return CandicornEntity.ANIMATION_BUCK;
                    }
                    // Rolls from 0.15 up to 0.60 are the 45% tail flick, split evenly between the
                    // two flick animations at about 22.5% each.
                    return r < 0.60f
                            ? (roll.nextBoolean() ? CandicornEntity.ANIMATION_TAIL_FLICK_1
                                    : CandicornEntity.ANIMATION_TAIL_FLICK_2)
                            : CandicornEntity.ANIMATION_NIBBLE_IDLE;
                });

        resolveCandicornFields();
        // If reflection failed, the state flags and idle fidget above still apply; only the eased
        // progress values are skipped.
        if (candicornRunProgressField == null) return;
        try {
            // Run stride ramps up while running and back down once it stops.
            float run = candicornRunProgressField.getFloat(dummy);
            // Each prev field takes last tick's value before the current one steps, so the pair
            // brackets exactly one step.
            candicornPrevRunProgressField.setFloat(dummy, run);
            // Progress moves one unit per tick between 0 and 5, so a pose takes five ticks to
            // reach full and five to go away.
            if (moving && run < 5f) run += 1f;
            else if (!moving && run > 0f) run -= 1f;
            candicornRunProgressField.setFloat(dummy, run);

            float leap = candicornLeapProgressField.getFloat(dummy);
            candicornPrevLeapProgressField.setFloat(dummy, leap);
            if (leaping && leap < 5f) leap += 1f;
            else if (!leaping && leap > 0f) leap -= 1f;
            candicornLeapProgressField.setFloat(dummy, leap);

            float charge = candicornChargeProgressField.getFloat(dummy);
            candicornPrevChargeProgressField.setFloat(dummy, charge);
            if (charging && charge < 5f) charge += 1f;
            else if (!charging && charge > 0f) charge = Math.max(0f, charge - 0.25f);
            candicornChargeProgressField.setFloat(dummy, charge);

            // Leap pitch, driven by vertical motion since last tick.
            Player mover = rider != null ? rider : player;
            float dy = (float) (mover.m_20186_() - mover.f_19791_);
            // Vertical motion is clamped and multiplied by degrees per radian, so pitch runs from
            // about -85.9 at 1.5 blocks up to about +28.6 at 0.5 blocks down; rising tilts the
            // pitch negative.
            float pitch = Mth.m_14036_(dy, -0.5f, 1.5f) * -57.295776F;
            candicornPrevLeapPitchField.setFloat(dummy, candicornLeapPitchField.getFloat(dummy));
            candicornLeapPitchField.setFloat(dummy, pitch);

            // Tail yaw eases toward the body yaw.
            float tail = candicornTailYawField.getFloat(dummy);
            candicornPrevTailYawField.setFloat(dummy, tail);
            candicornTailYawField.setFloat(dummy, Mth.m_14148_(tail, dummy.f_20883_, 10f));

            // Sit while sneaking, unless carrying a passenger or riding something.
            boolean sitting = player.m_6047_() && !player.m_20160_() && !player.m_20159_();
            float sit = candicornSitProgressField.getFloat(dummy);
            candicornPrevSitProgressField.setFloat(dummy, sit);
            if (sitting && sit < 5f) {
                sit += 1f;
            } else if (!sitting && sit > 0f) {
                sit -= 1f;
            }
            candicornSitProgressField.setFloat(dummy, sit);

            // Ridden progress ramps up while a rider is on and back down once they leave.
            boolean ridden = rider != null;
            float vehicle = candicornVehicleProgressField.getFloat(dummy);
            candicornPrevVehicleProgressField.setFloat(dummy, vehicle);
            if (ridden && vehicle < 5f) vehicle += 1f;
            else if (!ridden && vehicle > 0f) vehicle -= 1f;
            candicornVehicleProgressField.setFloat(dummy, vehicle);

            // Lean the mane toward the side the rider is turning to.
            float mane = candicornManeAngleField.getFloat(dummy);
            candicornPrevManeAngleField.setFloat(dummy, mane);
            if (rider != null) {
                float diff = Mth.m_14118_(rider.m_6080_(), dummy.f_20883_);
                // A yaw difference of 2 degrees or less leaves the mane as it is. With no rider
                // the mane holds its last angle instead of returning to centre.
                if (Math.abs(diff) > 2f) mane = Mth.m_14121_(mane, diff < 0 ? -1f : 1f, 0.3f);
            }
            candicornManeAngleField.setFloat(dummy, mane);

            // Client-only charge aura: spawn charge particles at the horn while charged up.
            int[] cd = CANDICORN_PARTICLE_CD.computeIfAbsent(id, k -> new int[1]);
            // The cooldown is set to 3 and then drops to 2 in the same tick, so while charged one
            // particle spawns every third tick. Charge above 2.5 needs three ticks of charging and
            // lingers about ten ticks after charging stops.
            if (cd[0] <= 0 && charge > 2.5f) {
                cd[0] = 3;
                Minecraft mc = Minecraft.m_91087_();
                if (mc.f_91073_ != null) {
                    // Horn offset in front of the eyes, rotated by the charge yaw.
                    Vec3 horn = dummy.m_20182_().m_82549_(new Vec3(0.0, dummy.m_20192_() - 0.1, dummy.m_20205_() + 0.8)
                            .m_82524_((float) Math.toRadians(-chargeYaw)));
                    Particle p = mc.f_91061_.m_107370_((ParticleOptions) ACParticleRegistry.CANDICORN_CHARGE.get(),
                            horn.f_82479_, horn.f_82480_, horn.f_82481_, -1, 0, chargeYaw);
                    if (p instanceof CandicornChargeParticle ch) {
                        ch.setFadeColor(dummy.getParticleColor());
                    }
                }
            }
            // Any reflection failure partway through leaves the earlier fields updated this tick
            // and skips the rest.
            if (cd[0] > 0) cd[0]--;
        } catch (Throwable ignored) {
        }
    }

    /** A variant in [0, bound) from the synced colour, or from the UUID hash until one is synced. */
    private static int variantFor(UUID id, int bound) {
        Integer colour = GUMMY_COLORS.get(id);
        // floorMod keeps a negative hash inside the range. A synced colour is clamped instead, so
        // a colour of 7 with a bound of 5 gives variant 4.
        int v = colour != null ? colour : Math.floorMod(id.hashCode(), bound);
        return Math.min(Math.max(v, 0), bound - 1);
    }

    /** Sets the synced gum worm digging, biting and leaping flags of a morphed player. */
    public static void setGumWormState(UUID id, boolean digging, boolean biting, boolean leaping) {
        setFlag(GUM_WORM_DIGGING, id, digging);
        setFlag(GUM_WORM_BITING, id, biting);
        setFlag(GUM_WORM_LEAPING, id, leaping);
    }

    /**
     * Synced gum worm riding state for a morphed player.
     */
    public static final class GumWormRide {
        /** Ride mode; 0 means not ridden. */
        public int mode;
        public float steer;
        public int leapTime, maxLeapTime;
    }

    private static final Map<UUID, GumWormRide> GUM_WORM_RIDES = new ConcurrentHashMap<>();

    /** Ticks a grab outlives its last server refresh. */
    private static final int TREMORSAURUS_GRAB_TIMEOUT = 3;

    /**
     * The local player's current grab ({@code null} when not held) — see {@link #setTremorsaurusGrab}.
     */
    private static volatile TremorsaurusGrab tremorsaurusGrab;

    /**
     * {@code active=false} clears the grab; {@code active=true} sets the jaw position and
     * resets the timeout.
     */
    public static void setTremorsaurusGrab(boolean active, double jawX, double jawY, double jawZ) {
        if (!active) {
            tremorsaurusGrab = null;
            return;
        }
        // The existing grab is reused and written back through the volatile field, so readers see
        // the new jaw and the reset count.
        TremorsaurusGrab grab = tremorsaurusGrab;
        if (grab == null) grab = new TremorsaurusGrab();
        grab.jaw = new Vec3(jawX, jawY, jawZ);
        grab.silentTicks = 0;
        tremorsaurusGrab = grab;
    }

    /** Expires the grab after {@link #TREMORSAURUS_GRAB_TIMEOUT} ticks without a server refresh. */
    public static void tickTremorsaurusGrab() {
        TremorsaurusGrab grab = tremorsaurusGrab;
        // A refresh resets the count to 0, so the grab survives three ticks with no refresh and is
        // cleared on the fourth.
        if (grab != null && ++grab.silentTicks > TREMORSAURUS_GRAB_TIMEOUT) {
            tremorsaurusGrab = null;
        }
    }

    public static TremorsaurusGrab getTremorsaurusGrab() {
        return tremorsaurusGrab;
    }

    public static final class TremorsaurusGrab {
        /** World-space jaw anchor for the local player's grab. */
        public Vec3 jaw = Vec3.f_82478_;
        /** Ticks since the last server refresh. */
        public int silentTicks;
    }

    private static final Set<UUID> BUCKETED_FISH = ConcurrentHashMap.newKeySet();

    /** Synced unlocked morph types, replaced as a whole on each sync. */
    private static volatile Set<MorphType> unlocked = EnumSet.noneOf(MorphType.class);

    /** Replace the snapshot from the server. */
    public static void setUnlocked(Set<MorphType> types) {
        // EnumSet.copyOf rejects an empty collection that is not itself an EnumSet, so the empty
        // case builds a fresh empty set instead. Copying also keeps later changes to the caller's
        // set out of the snapshot.
        unlocked = types.isEmpty() ? EnumSet.noneOf(MorphType.class) : EnumSet.copyOf(types);
    }

    /** Whether {@code type} is ungated or unlocked. */
    public static boolean isUnlocked(MorphType type) {
        // A null type counts as unlocked, and so does any type that progression does not gate.
        return type == null || !MorphProgression.isGated(type) || unlocked.contains(type);
    }

    public static boolean isMorphAvailable(MorphType type) {
        Player self = Minecraft.m_91087_().f_91074_;
        // Without a local player nothing is available.
        return self != null && (self.m_7500_() || self.m_20310_(2) || isUnlocked(type));
    }

    public static boolean isGumWormDigging(UUID id) {
        return GUM_WORM_DIGGING.contains(id);
    }

    public static void setGumWormLeaping(UUID id, boolean leaping) {
        setFlag(GUM_WORM_LEAPING, id, leaping);
    }

    public static boolean isGumWormBiting(UUID id) {
        return GUM_WORM_BITING.contains(id);
    }

    public static boolean isGumWormLeaping(UUID id) {
        // The synced flag and a running ride leap timer each count as leaping on their own.
        if (GUM_WORM_LEAPING.contains(id)) return true;
        // A ridden gum worm also counts as leaping while its ride leap timer runs.
        GumWormRide ride = GUM_WORM_RIDES.get(id);
        return ride != null && ride.leapTime > 0;
    }

    private static Field sweetishFishLandProgressField;
    private static Field sweetishFishPrevLandProgressField;
    private static Field sweetishFishPitchField;
    private static Field sweetishFishPrevPitchField;
    private static boolean sweetishFishFieldsResolved;

    private static void resolveSweetishFishFields() {
        // Resolved once; a failure nulls the land field, which callers use as the signal that
        // these poses are unavailable.
        if (sweetishFishFieldsResolved) return;
        sweetishFishFieldsResolved = true;
        try {
            Class<?> c = SweetishFishEntity.class;
            sweetishFishLandProgressField = c.getDeclaredField("landProgress");
            sweetishFishPrevLandProgressField = c.getDeclaredField("prevLandProgress");
            sweetishFishPitchField = c.getDeclaredField("fishPitch");
            sweetishFishPrevPitchField = c.getDeclaredField("prevFishPitch");
            for (Field f : new Field[]{sweetishFishLandProgressField, sweetishFishPrevLandProgressField,
                    sweetishFishPitchField, sweetishFishPrevPitchField}) {
                f.setAccessible(true);
            }
        } catch (Throwable t) {
            sweetishFishLandProgressField = null;
            AlexsCavesMorph.LOGGER.warn("Could not access Sweetish Fish animation fields; the flop/pitch poses are disabled.", t);
        }
    }

    private static final Map<UUID, Integer> GUMMY_COLORS = new ConcurrentHashMap<>();

    /** The synced gummy colour for a morphed player, or one from the UUID hash until it is synced. */
    private static GummyColors gummyColorFor(UUID id) {
        Integer synced = GUMMY_COLORS.get(id);
        // floorMod keeps a negative hash inside the range of valid ordinals. A synced value is
        // passed through as it is.
        return GummyColors.fromOrdinal(synced != null ? synced
                : Math.floorMod(id.hashCode(), GummyColors.values().length));
    }

    public static void setFishBucketed(UUID id, boolean bucketed) {
        if (bucketed) {
            BUCKETED_FISH.add(id);
        } else {
            BUCKETED_FISH.remove(id);
        }
    }

    public static boolean isFishBucketed(UUID id) {
        return BUCKETED_FISH.contains(id);
    }

    /** Whether {@code id}'s current morph is bucketable and synced as carried in a bucket. */
    public static boolean isCarriedInBucket(UUID id) {
        MorphType t = getType(id);
        // Trilocaris and Sea Pig count as bucketable here but are not among the morphs that beach
        // on land.
        return (t == MorphType.SWEETISH_FISH
                || t == MorphType.RADGILL
                || t == MorphType.TRILOCARIS
                || t == MorphType.LANTERNFISH
                || t == MorphType.SEA_PIG
                || t == MorphType.TRIPODFISH
                || t == MorphType.GOSSAMER_WORM) && isFishBucketed(id);
    }

    /** Fish morphs synced as flying. */
    private static final Set<UUID> FISH_FLYING = ConcurrentHashMap.newKeySet();

    public static void setFishFlying(UUID id, boolean flying) {
        if (flying) {
            FISH_FLYING.add(id);
        } else {
            FISH_FLYING.remove(id);
        }
    }

    /** Client tick until which a morph change may snap the beached pose, per player. */
    private static final Map<UUID, Long> BEACH_MORPH_ARM = new ConcurrentHashMap<>();

    /** How many client ticks an armed beach snap stays valid. */
    private static final int BEACH_MORPH_ARM_TICKS = 40;

    private static final Set<UUID> SERVER_BEACHED = ConcurrentHashMap.newKeySet();

    public static void setFishBeached(UUID id, boolean beached) {
        if (beached) {
            SERVER_BEACHED.add(id);
        } else {
            SERVER_BEACHED.remove(id);
        }
    }

    /** Players marked beached on the client. */
    private static final Set<UUID> BEACHED = ConcurrentHashMap.newKeySet();

    /** UUIDs whose beached ramp jumps straight to full on its next step; consumed by that step. */
    private static final Set<UUID> BEACH_SNAP = ConcurrentHashMap.newKeySet();

    private static final double BEACH_CONTACT_SLACK = 0.35;

    private static final double BOUNCE_RELEASE_STEP = 0.25;
    private static final double BOUNCE_RELEASE_DONE = 0.02;

    private static void armMorphBeachSnap(UUID id, MorphType newType) {
        // A bucketed fish, or a morph that does not beach, never arms a snap.
        if (newType == null || !beachesOnLand(newType)) return;
        if (isFishBucketed(id)) return; // a bucketed fish does not beach
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        Player player = level == null ? null : level.m_46003_(id);
        // Spectators, passengers, flying, gliding or fish-flying players, and morphs that are not dry, are skipped.
        if (player == null || player.m_5833_() || player.m_20159_() || player.m_150110_().f_35935_
                || player.m_21255_() || FISH_FLYING.contains(id)
                || !isDryFor(newType, player)) return;
        // The window closes a fixed number of ticks after arming; armed at game time 1000, a
        // beaching at time 1040 still snaps and one at 1041 does not.
        BEACH_MORPH_ARM.put(id, level.m_46467_() + BEACH_MORPH_ARM_TICKS);
    }

    /** The morphs that beach on land. */
    private static boolean beachesOnLand(MorphType t) {
        return t == MorphType.SWEETISH_FISH || t == MorphType.RADGILL || t == MorphType.LANTERNFISH
                || t == MorphType.TRIPODFISH || t == MorphType.GOSSAMER_WORM;
    }

    /** Whether the morph's own abilities report the player as out of water. */
    private static boolean isDryFor(MorphType t, Player player) {
        return switch (t) {
            case SWEETISH_FISH -> SweetishFishAbilities.isDry(player);
            case RADGILL -> RadgillAbilities.isDry(player);
            case LANTERNFISH -> LanternfishAbilities.isDry(player);
            case TRIPODFISH -> TripodfishAbilities.isDry(player);
            case GOSSAMER_WORM -> GossamerWormAbilities.isDry(player);
            // Any morph outside the beaching set is never treated as dry, so it can never arm a
            // snap.
            default -> false;
        };
    }

    /**
     * Marks the player beached; if a morph snap was armed and has not expired, the beached
     * ramp snaps to full on its next step.
     */
    public static void markBeached(UUID id) {
        // Only the first transition into beached consumes the armed window; repeated marks while
        // already beached change nothing.
        if (!BEACHED.add(id)) {
            return;
        }
        // The arm is removed even when expired, so a late beaching cannot reuse it.
        Long armedUntil = BEACH_MORPH_ARM.remove(id);
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (armedUntil != null && level != null && level.m_46467_() <= armedUntil) {
            BEACH_SNAP.add(id);
        }
    }

    /** Steps a beached progress field by one toward {@code max} or 0; a pending snap jumps to {@code max} with no interpolation. */
    private static void stepBeachRamp(Field progress, Field prev, Object dummy, UUID id, boolean beached, float max) {
        float value = getFloatField(progress, dummy, 0.0F);
        // The && means a pending snap is only consumed on a beached step; while not beached it
        // stays queued for the next beached step.
        boolean snap = beached && BEACH_SNAP.remove(id);
        float next;
        if (beached) {
            next = snap ? max : Math.min(max, value + 1.0F);
        } else {
            next = Math.max(0.0F, value - 1.0F);
        }
        // On a snap prev is set equal to next, so the renderer shows full beaching at once instead
        // of blending up from the old value. Example with max 5 and value 1: a snap gives prev 5
        // and next 5, while a normal step gives prev 1 and next 2.
        setFloatField(prev, dummy, snap ? next : value);
        setFloatField(progress, dummy, next);
    }

    private static void setFlag(Set<UUID> set, UUID id, boolean on) {
        if (on) {
            set.add(id);
        } else {
            set.remove(id);
        }
    }

    public static void setGumWormRide(UUID id, int deltaCode, float steer, int leapTime, int maxLeapTime) {
        // A code of 0 removes the ride. Any other code updates the same ride object in place, so a
        // ride already returned by getGumWormRide reflects the change.
        if (deltaCode == 0) {
            GUM_WORM_RIDES.remove(id);
            return;
        }
        GumWormRide ride = GUM_WORM_RIDES.computeIfAbsent(id, k -> new GumWormRide());
        ride.mode = deltaCode;
        ride.steer = steer;
        ride.leapTime = leapTime;
        ride.maxLeapTime = maxLeapTime;
    }

    /** The replicated ride for a morphed UUID, or {@code null} when they aren't riding. */
    @Nullable
    public static GumWormRide getGumWormRide(UUID id) {
        return GUM_WORM_RIDES.get(id);
    }

    public static boolean isGumWormRidden(UUID id) {
        return GUM_WORM_RIDES.containsKey(id);
    }

    public static void setGumWormDigging(UUID id, boolean digging) {
        setFlag(GUM_WORM_DIGGING, id, digging);
    }
}
