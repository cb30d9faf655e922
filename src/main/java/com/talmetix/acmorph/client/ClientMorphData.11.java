package com.talmetix.acmorph.client;

import com.github.alexmodguy.alexscaves.AlexsCaves;
import com.github.alexmodguy.alexscaves.server.entity.living.AtlatitanEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.GrottoceratopsEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.NucleeperEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.SauropodBaseEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.TremorsaurusEntity;
import com.github.alexthe666.citadel.animation.Animation;
import com.github.alexthe666.citadel.animation.IAnimatedEntity;
import com.talmetix.acmorph.AlexsCavesMorph;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Client-side morph state per player UUID. Synced values are stored here and pushed onto each
 * player's dummy entity every update. The maps are concurrent because setters and updates may run
 * on different threads.
 */
public final class ClientMorphData {

    /**
     * Per-player stride memory handed to the sauropod walk clock.
     */
    private static final class SauropodStride {
        double lastStompX;
        double lastStompZ;
    }

    private static Field sauropodLastYawBeforeWhipField;
    private static Method sauropodTickMultipartMethod;

    public static final class NucleeperState {
        public boolean triggered;
        public int closeTime;
        public boolean exploding;
        public boolean charged;
    }

    private static final Map<UUID, NucleeperState> NUCLEEPER_STATES = new ConcurrentHashMap<>();

    public static void setNucleeperState(UUID player, boolean triggered, int closeTime, boolean exploding,
                                         boolean charged) {
        // Setters create the entry on demand, so a sync may arrive before the first update.
        NucleeperState state = NUCLEEPER_STATES.computeIfAbsent(player, id -> new NucleeperState());
        state.triggered = triggered;
        state.closeTime = closeTime;
        state.exploding = exploding;
        state.charged = charged;
    }

    public static boolean isNucleeperTriggered(UUID player) {
        NucleeperState state = NUCLEEPER_STATES.get(player);
        return state != null && state.triggered;
    }

    private static final Map<UUID, NucleeperFuseSound> NUCLEEPER_FUSE_SOUNDS = new ConcurrentHashMap<>();

    private static boolean nucleeperFieldsResolved;
    private static Field nucleeperCloseProgressField;
    private static Field nucleeperPrevCloseProgressField;
    private static Field nucleeperExplodeProgressField;
    private static Field nucleeperPrevExplodeProgressField;
    private static Field nucleeperSirenAngleField;
    private static Field nucleeperPrevSirenAngleField;

    private static void resolveNucleeperFields() {
        if (nucleeperFieldsResolved) {
            return;
        }
        // The flag is set before the lookup so a failure is logged once and not retried on every
        // update.
        nucleeperFieldsResolved = true;
        try {
            Class<?> type = NucleeperEntity.class;
            nucleeperCloseProgressField = type.getDeclaredField("closeProgress");
            nucleeperPrevCloseProgressField = type.getDeclaredField("prevCloseProgress");
            nucleeperExplodeProgressField = type.getDeclaredField("explodeProgress");
            nucleeperPrevExplodeProgressField = type.getDeclaredField("prevExplodeProgress");
            nucleeperSirenAngleField = type.getDeclaredField("sirenAngle");
            nucleeperPrevSirenAngleField = type.getDeclaredField("prevSirenAngle");
            for (Field f : new Field[]{
                    nucleeperCloseProgressField, nucleeperPrevCloseProgressField,
                    nucleeperExplodeProgressField, nucleeperPrevExplodeProgressField,
                    nucleeperSirenAngleField, nucleeperPrevSirenAngleField}) {
                f.setAccessible(true);
            }
        } catch (Throwable t) {
            // Only closeProgress is cleared because the update checks only that field before
            // touching any of the six. One failed lookup therefore disables all of them together.
            nucleeperCloseProgressField = null;
            AlexsCavesMorph.LOGGER.warn("Could not access Nucleeper animation fields; the fuse/siren poses are disabled.", t);
        }
    }

    public static void updateNucleeperState(NucleeperEntity dummy, Player player, UUID id) {
        NucleeperState state = NUCLEEPER_STATES.computeIfAbsent(id, key -> new NucleeperState());
        resolveNucleeperFields();

        // The stored state wins: the dummy is overwritten whenever it differs.
        if (dummy.isTriggered() != state.triggered) {
            dummy.setTriggered(state.triggered);
        }
        if (dummy.getCloseTime() != state.closeTime) {
            dummy.setCloseTime(state.closeTime);
        }
        if (dummy.isExploding() != state.exploding) {
            dummy.setExploding(state.exploding);
        }
        if (dummy.isCharged() != state.charged) {
            dummy.setCharged(state.charged);
        }

        try {
            if (nucleeperCloseProgressField != null) {
                float close = nucleeperCloseProgressField.getFloat(dummy);
                // Each current value is copied into its prev field before it changes, so the
                // renderer can interpolate between the last update and this one.
                nucleeperPrevCloseProgressField.setFloat(dummy, close);
                float explode = nucleeperExplodeProgressField.getFloat(dummy);
                nucleeperPrevExplodeProgressField.setFloat(dummy, explode);
                float siren = nucleeperSirenAngleField.getFloat(dummy);
                nucleeperPrevSirenAngleField.setFloat(dummy, siren);

                // Explode progress moves one unit per update and stays within 0 to 5. Rising while
                // exploding and falling otherwise, it takes five updates each way.
                if (state.exploding && explode < 5.0F) {
                    explode += 1.0F;
                }
                if (!state.exploding && explode > 0.0F) {
                    explode -= 1.0F;
                }
                // The step uses close from the previous update, because close is reassigned on the
                // next line. With close 0 the step is 10 degrees, with close 1 it is 40. Only the
                // step is reduced modulo 360, not the stored angle.
                siren += (10.0F + 30.0F * close) % 360.0F;
                // Close progress is the fuse fraction. For example, closeTime 10 with a fuse time
                // of 20 gives 0.5.
                close = state.closeTime / (float) ((int) AlexsCaves.COMMON_CONFIG.nucleeperFuseTime.get());

                nucleeperCloseProgressField.setFloat(dummy, close);
                nucleeperExplodeProgressField.setFloat(dummy, explode);
                nucleeperSirenAngleField.setFloat(dummy, siren);
            }
        } catch (Throwable ignored) {
        }

        if (state.triggered && dummy.m_6084_()) {
            AlexsCaves.PROXY.playWorldSound(dummy, (byte) 1);
            NucleeperFuseSound fuseSound = NUCLEEPER_FUSE_SOUNDS.get(id);
            // A player keeps at most one fuse sound. A new one is queued only when none is stored
            // or m_7801_ is true for the stored one, so repeated triggered updates don't stack
            // sounds.
            if (fuseSound == null || fuseSound.m_7801_()) {
                fuseSound = new NucleeperFuseSound(player);
                NUCLEEPER_FUSE_SOUNDS.put(id, fuseSound);
                Minecraft.m_91087_().m_91106_().m_120367_(fuseSound);
            }
        }
    }

    public static final class TremorsaurusState {
        public int anim;
        public int animTick;
        public float meter;
        /**
         * Starts at -1 until a sync supplies an id.
         */
        public int heldMobId = -1;
    }

    private static final Map<UUID, TremorsaurusState> TREMORSAURUS_STATES = new ConcurrentHashMap<>();

    public static void setTremorsaurusState(UUID player, int animPulse, float meter, int heldMobId) {
        TremorsaurusState state = TREMORSAURUS_STATES.computeIfAbsent(player, id -> new TremorsaurusState());
        // Pulse 0 keeps the running animation. A nonzero pulse restarts from tick 0.
        if (animPulse != 0) {
            state.anim = animPulse;
            state.animTick = 0;
        }
        state.meter = meter;
        state.heldMobId = heldMobId;
    }

    public static float getTremorsaurusMeter(UUID player) {
        TremorsaurusState state = TREMORSAURUS_STATES.get(player);
        // Returns 0 when no state has been received for this player.
        return state == null ? 0 : state.meter;
    }

    public static boolean isTremorsaurusRooted(UUID player) {
        TremorsaurusState state = TREMORSAURUS_STATES.get(player);
        // Roar (3) and shake prey (5) hold the player in place.
        return state != null && (state.anim == 3 || state.anim == 5);
    }

    public static void updateTremorsaurusState(TremorsaurusEntity dummy, Player player, UUID id) {
        TremorsaurusState state = TREMORSAURUS_STATES.computeIfAbsent(id, key -> new TremorsaurusState());
        dummy.setHeldMobId(state.heldMobId);
        // Anim codes are 1 to 5. Zero or any other value clears the animation.
        Animation animation = switch (state.anim) {
            case 1 -> TremorsaurusEntity.ANIMATION_SNIFF;
            case 2 -> TremorsaurusEntity.ANIMATION_SPEAK;
            case 3 -> TremorsaurusEntity.ANIMATION_ROAR;
            case 4 -> TremorsaurusEntity.ANIMATION_BITE;
            case 5 -> TremorsaurusEntity.ANIMATION_SHAKE_PREY;
            default -> null;
        };
        if (animation == null) {
            if (dummy.getAnimation() != IAnimatedEntity.NO_ANIMATION) {
                dummy.setAnimation(IAnimatedEntity.NO_ANIMATION);
            }
            return;
        }
        dummy.setAnimation(animation);
        dummy.setAnimationTick(state.animTick);
        // The tick advances after it is applied, so the dummy sees ticks 0 through the duration
        // inclusive. With a duration of 20 the animation clears on the 21st update.
        state.animTick++;
        if (state.animTick > animation.getDuration()) {
            state.anim = 0;
            state.animTick = 0;
            dummy.setAnimation(IAnimatedEntity.NO_ANIMATION);
        }
    }

    public static final class GrottoceratopsState {
        public int anim;
        public int animTick;
        public float tailSwingRot;
        public float prevTailSwingRot;
    }

    private static final Map<UUID, GrottoceratopsState> GROTTOCERATOPS_STATES = new ConcurrentHashMap<>();

    /**
     * Tail timing: wind-up lasts until animTick 7. The rates are in degrees per update.
     */
    private static final float GROTTO_TAIL_WINDUP_END = 7.0F;
    private static final float GROTTO_TAIL_WINDUP_RATE = 5.0F;
    private static final float GROTTO_TAIL_WHIP_RATE = 25.0F;
    private static final float GROTTO_TAIL_REST_RATE = 20.0F;
    private static final float GROTTO_TAIL_START = 30.0F;
    private static final float GROTTO_TAIL_END = 180.0F;

    private static EntityDataAccessor<Float> grottoceratopsTailSwingAccessor;
    private static Field grottoceratopsPrevTailSwingField;
    private static boolean grottoceratopsFieldsResolved;

    public static boolean isGrottoceratopsTailSwinging(UUID player) {
        GrottoceratopsState state = GROTTOCERATOPS_STATES.get(player);
        return state != null && (state.anim == 6 || state.anim == 7);
    }

    public static void setGrottoceratopsState(UUID player, int animPulse) {
        GrottoceratopsState state = GROTTOCERATOPS_STATES.computeIfAbsent(player, id -> new GrottoceratopsState());
        if (animPulse != 0) {
            state.anim = animPulse;
            state.animTick = 0;
        }
    }

    public static void updateGrottoceratopsState(GrottoceratopsEntity dummy, Player player, UUID id) {
        GrottoceratopsState state = GROTTOCERATOPS_STATES.computeIfAbsent(id, key -> new GrottoceratopsState());
        resolveGrottoceratopsFields();
        // The tail is ticked before the animation block below increments animTick. It sees the
        // same tick the dummy is given.
        tickGrottoceratopsTail(state);
        applyGrottoceratopsTail(dummy, state);

        Animation animation = switch (state.anim) {
            case 1 -> GrottoceratopsEntity.ANIMATION_SPEAK_1;
            case 2 -> GrottoceratopsEntity.ANIMATION_SPEAK_2;
            case 3 -> GrottoceratopsEntity.ANIMATION_CHEW_FROM_GROUND;
            case 4 -> GrottoceratopsEntity.ANIMATION_CHEW;
            case 5 -> GrottoceratopsEntity.ANIMATION_MELEE_RAM;
            case 6 -> GrottoceratopsEntity.ANIMATION_MELEE_TAIL_1;
            case 7 -> GrottoceratopsEntity.ANIMATION_MELEE_TAIL_2;
            default -> null;
        };
        if (animation == null) {
            if (dummy.getAnimation() != IAnimatedEntity.NO_ANIMATION) {
                dummy.setAnimation(IAnimatedEntity.NO_ANIMATION);
            }
            return;
        }
        dummy.setAnimation(animation);
        dummy.setAnimationTick(state.animTick);
        state.animTick++;
        if (state.animTick > animation.getDuration()) {
            state.anim = 0;
            state.animTick = 0;
            dummy.setAnimation(IAnimatedEntity.NO_ANIMATION);
        }
    }

    private static void tickGrottoceratopsTail(GrottoceratopsState state) {
        float tailSwing = state.tailSwingRot;
        state.prevTailSwingRot = tailSwing;
        boolean swinging = state.anim == 6 || state.anim == 7;
        if (swinging) {
            // Anim 6 winds up to +30 and whips to -180. Anim 7 is the mirror.
            boolean left = state.anim == 6;
            float start = left ? 30.0F : -30.0F;
            float end = left ? -180.0F : 180.0F;
            // Up to animTick 7 the target is the wind-up angle with rate 5. After that it is the
            // whip end with rate 25.
            state.tailSwingRot = state.animTick <= GROTTO_TAIL_WINDUP_END
                    ? Mth.m_14148_(tailSwing, start, GROTTO_TAIL_WINDUP_RATE)
                    : Mth.m_14148_(tailSwing, end, GROTTO_TAIL_WHIP_RATE);
        } else if (Math.abs(tailSwing) > 0.0F) {
            state.tailSwingRot = Mth.m_14148_(tailSwing, 0.0F, GROTTO_TAIL_REST_RATE);
        }
    }

    private static void applyGrottoceratopsTail(GrottoceratopsEntity dummy, GrottoceratopsState state) {
        // If a lookup failed, that half of the tail pose is simply not applied.
        if (grottoceratopsTailSwingAccessor != null) {
            dummy.m_20088_().m_135381_(grottoceratopsTailSwingAccessor, state.tailSwingRot);
        }
        if (grottoceratopsPrevTailSwingField != null) {
            try {
                grottoceratopsPrevTailSwingField.setFloat(dummy, state.prevTailSwingRot);
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Each lookup has its own try, so a missing prev field does not disable the synced accessor,
     * or the reverse. The flag prevents retries.
     */
    private static void resolveGrottoceratopsFields() {
        if (grottoceratopsFieldsResolved) {
            return;
        }
        grottoceratopsFieldsResolved = true;
        try {
            Field field = GrottoceratopsEntity.class.getDeclaredField("TAIL_SWING_ROT");
            field.setAccessible(true);
            @SuppressWarnings("unchecked")
            EntityDataAccessor<Float> accessor = (EntityDataAccessor<Float>) field.get(null);
            grottoceratopsTailSwingAccessor = accessor;
        } catch (Throwable ignored) {
        }
        try {
            grottoceratopsPrevTailSwingField = GrottoceratopsEntity.class.getDeclaredField("prevTailSwingRot");
            grottoceratopsPrevTailSwingField.setAccessible(true);
        } catch (Throwable ignored) {
        }
    }

    public static final class AtlatitanState {
        public int anim;
        public int animTick;
        public float meter;
        @javax.annotation.Nullable
        public BlockPos eatingPos;
        public float lastYawBeforeWhip;
        public boolean whipYawCaptured;
        final SauropodStride stride = new SauropodStride();
    }

    private static final Map<UUID, AtlatitanState> ATLATITAN_STATES = new ConcurrentHashMap<>();

    public static void setAtlatitanState(UUID player, int animPulse, float meter,
                                         @javax.annotation.Nullable BlockPos eatingPos) {
        AtlatitanState state = ATLATITAN_STATES.computeIfAbsent(player, id -> new AtlatitanState());
        // Pulse 0 means no new animation and leaves the running one untouched. Any nonzero pulse
        // restarts from tick 0, even when it repeats the current animation.
        if (animPulse != 0) {
            state.anim = animPulse;
            state.animTick = 0;
            state.whipYawCaptured = false;
            // Only an eat pulse (7) replaces eatingPos. Other pulses keep the previous position,
            // and an eat pulse with null clears it.
            if (animPulse == 7) {
                state.eatingPos = eatingPos;
            }
        }
        // The meter is taken from every call, with or without a pulse.
        state.meter = meter;
    }

    public static float getAtlatitanMeter(UUID player) {
        AtlatitanState state = ATLATITAN_STATES.get(player);
        return state == null ? 0 : state.meter;
    }

    public static int atlatitanStompTick(UUID player) {
        AtlatitanState state = ATLATITAN_STATES.get(player);
        // Returns -1 unless a stomp (anim 2) is running. Otherwise it returns the current stomp
        // tick.
        return state != null && state.anim == 2 ? state.animTick : -1;
    }

    public static boolean isAtlatitanRooted(UUID player) {
        AtlatitanState state = ATLATITAN_STATES.get(player);
        return state != null && isAtlatitanAttackAnim(state.anim);
    }

    /**
     * Rooting covers the stomp and every steering animation (3 to 6).
     */
    private static boolean isAtlatitanAttackAnim(int anim) {
        return anim == 2 || isAtlatitanSteeringAnim(anim);
    }

    public static boolean isAtlatitanWhipping(UUID player) {
        AtlatitanState state = ATLATITAN_STATES.get(player);
        return state != null && (state.anim == 5 || state.anim == 6);
    }

    public static boolean isAtlatitanTurningFast(UUID player) {
        AtlatitanState state = ATLATITAN_STATES.get(player);
        return state != null && isAtlatitanSteeringAnim(state.anim);
    }

    private static boolean isAtlatitanSteeringAnim(int anim) {
        return anim == 3 || anim == 4 || anim == 5 || anim == 6;
    }

    private static Animation atlatitanAnimation(int anim) {
        Class<AtlatitanEntity> AT = AtlatitanEntity.class;
        return switch (anim) {
            case 1 -> SauropodBaseEntity.ANIMATION_SPEAK;
            case 2 -> SauropodBaseEntity.ANIMATION_STOMP;
            case 3 -> SauropodBaseEntity.ANIMATION_LEFT_KICK;
            case 4 -> SauropodBaseEntity.ANIMATION_RIGHT_KICK;
            case 5 -> SauropodBaseEntity.ANIMATION_LEFT_WHIP;
            case 6 -> SauropodBaseEntity.ANIMATION_RIGHT_WHIP;
            case 7 -> SauropodBaseEntity.ANIMATION_EAT_LEAVES;
            default -> null;
        };
    }

    public static void updateAtlatitanState(AtlatitanEntity dummy, Player player, UUID id) {
        AtlatitanState state = ATLATITAN_STATES.computeIfAbsent(id, key -> new AtlatitanState());
        resolveSauropodFields();

        dummy.setEatingPos(state.eatingPos);
        if (state.eatingPos != null) {
            // The block state is read from the player's level at the eating position.
            dummy.setLastEatenBlock(player.m_9236_().m_8055_(state.eatingPos));
        }
        Animation animation = atlatitanAnimation(state.anim);
        if (animation == null) {
            if (dummy.getAnimation() != IAnimatedEntity.NO_ANIMATION) {
                dummy.setAnimation(IAnimatedEntity.NO_ANIMATION);
            }
        } else {
            dummy.setAnimation(animation);
            dummy.setAnimationTick(state.animTick);
            state.animTick++;
            if (state.animTick > animation.getDuration()) {
                state.anim = 0;
                state.animTick = 0;
                state.whipYawCaptured = false;
                dummy.setAnimation(IAnimatedEntity.NO_ANIMATION);
            }
        }

        // This is evaluated after the possible reset above, so the update that ends a whip no
        // longer steers the yaw.
        boolean whipAnim = state.anim == 5 || state.anim == 6;
        if (whipAnim) {
            // The pre-whip yaw is captured once per whip. It is cleared by every new pulse and
            // when an animation ends.
            if (!state.whipYawCaptured) {
                state.whipYawCaptured = true;
                state.lastYawBeforeWhip = dummy.f_20883_;
            }
            // Anim 6 mirrors anim 5 by flipping the sign of the offset.
            float negative = state.anim == 6 ? -1.0F : 1.0F;
            float target = 0.0F;
            if (state.animTick > 10) {
                // Past tick 10 the whip offset grows by 230 degrees per 30 ticks. At tick 25 it is
                // 15/30 * 230 = 115, and at tick 30 it is about 153.
                target = (state.animTick - 10) / 30.0F * 230.0F;
            }
            if (state.animTick > 30) {
                // After tick 30 the target is the yaw captured at whip start, with rate 15, so the
                // body swings back.
                dummy.f_20883_ = Mth.m_14148_(dummy.f_20884_, state.lastYawBeforeWhip, 15.0F);
            } else {
                dummy.f_20883_ = Mth.m_14148_(dummy.f_20884_, state.lastYawBeforeWhip + negative * target, 90.0F);
            }
        }

        dummy.turningFast = isAtlatitanSteeringAnim(state.anim);

        // Failures in the reflective writes or the stride and ramp ticks are swallowed so the leg
        // solver and particles still run.
        try {
            if (sauropodLastYawBeforeWhipField != null) {
                // During a whip the captured yaw is written. Otherwise the current f_20883_ is
                // written, so the field always holds a usable value.
                sauropodLastYawBeforeWhipField.setFloat(dummy,
                        state.whipYawCaptured ? state.lastYawBeforeWhip : dummy.f_20883_);
            }
            tickSauropodWalkClock(dummy, player, whipAnim, state.stride);
            tickSauropodRamps(dummy);
        } catch (Throwable ignored) {
        }

        // This runs after the yaw changes above, so it receives this update's f_20883_.
        dummy.legSolver.update(dummy, dummy.f_20883_, dummy.m_6134_());
        if (sauropodTickMultipartMethod != null) {
            try {
                sauropodTickMultipartMethod.invoke(dummy);
            } catch (Throwable ignored) {
            }
        }

        spawnAtlatitanParticles(dummy, player, state);
    }

    private static void spawnAtlatitanParticles(AtlatitanEntity dummy, Player player, AtlatitanState state) {
        if (!player.m_6084_()) {
            return;
        }
        // Crumbs appear only on ticks 36 to 89 of the eat animation.
        if (state.anim == 7 && state.animTick > 35 && state.animTick < 90) {
            BlockState lastEaten = dummy.getLastEatenBlock();
            if (lastEaten == null) {
                return;
            }
            RandomSource random = player.m_217043_();
            Level level = player.m_9236_();
            float scale = dummy.m_6134_();
            // The crumb lands within ±scale of the head part on x and z, and between 0.4 and 0.6
            // times scale above it. Its velocity stays within ±0.05 on each axis.
            Vec3 crumbPos = dummy.headPart.m_20182_().m_82520_(
                    (random.m_188501_() - 0.5F) * 2.0F * scale,
                    (0.5F + (random.m_188501_() - 0.5F) * 0.2F) * scale,
                    (random.m_188501_() - 0.5F) * 2.0F * scale);
            level.m_7106_(
                    new BlockParticleOption(ParticleTypes.f_123794_, lastEaten),
                    crumbPos.f_82479_, crumbPos.f_82480_, crumbPos.f_82481_,
                    (random.m_188501_() - 0.5) * 0.1,
                    (random.m_188501_() - 0.5) * 0.1,
                    (random.m_188501_() - 0.5) * 0.1);
        }
    }

    public static final class RelicheirusState {
        public int anim;
        public int animTick;
        public int heldMobId = -1;
    }

    private static final Map<UUID, RelicheirusState> RELICHEIRUS_STATES = new ConcurrentHashMap<>();

    private static Field relicheirusRaiseArmsAmountField;
    private static Field relicheirusPrevRaiseArmsAmountField;
    private static boolean relicheirusFieldsResolved;

    public static void setRelicheirusState(UUID player, int animPulse, int heldMobId) {
        RelicheirusState state = RELICHEIRUS_STATES.computeIfAbsent(player, id -> new RelicheirusState());
        if (animPulse != 0) {
            state.anim = animPulse;
            state.animTick = 0;
        }
        state.heldMobId = heldMobId;
    }

    public static boolean isRelicheirusRooted(UUID player) {
        RelicheirusState state = RELICHEIRUS_STATES.get(player);
        // Only anim 4 roots the Relicheirus.
        return state != null && state.anim == 4;
    }

}
