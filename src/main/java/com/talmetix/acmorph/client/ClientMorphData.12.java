package com.talmetix.acmorph.client;

import com.github.alexmodguy.alexscaves.server.entity.living.GammaroachEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.RaycatEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.RelicheirusEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.TremorzillaEntity;
import com.github.alexthe666.citadel.animation.Animation;
import com.github.alexthe666.citadel.animation.IAnimatedEntity;
import com.talmetix.acmorph.AlexsCavesMorph;
import com.talmetix.acmorph.TremorzillaBodyYaw;
import com.talmetix.acmorph.TremorzillaTailChain;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Per-player morph state on the client, fed each tick onto a scratch entity of the
 * creature's class so a morphed player renders in the creature's pose.
 *
 * <p>Animations are started by a one-shot server pulse and then advanced here by this
 * class's own tick counter: the counter is incremented first, and the animation is
 * reset once the counter passes the animation's duration.
 */
@SuppressWarnings("unchecked")
public final class ClientMorphData {

    // ---- Relicheirus -----------------------------------------------------------

    public static final class RelicheirusState {
        public int anim;
        public int animTick;
        /** Mob held by the dummy's arms, or -1. */
        public int heldMobId = -1;
    }

    private static final Map<UUID, RelicheirusState> RELICHEIRUS_STATES = new ConcurrentHashMap<>();

    // Raise-arms amount and its previous value, advanced on the dummy by reflection.
    private static Field relicheirusRaiseArmsAmountField;
    private static Field relicheirusPrevRaiseArmsAmountField;
    private static boolean relicheirusFieldsResolved;

    /**
     * Runs every tick for a morphed player. The animation pulse is held in the state, so the
     * dummy's own animation state is overwritten each call rather than kept.
     */
    public static void updateRelicheirusState(RelicheirusEntity dummy, Player player, UUID playerId) {
        RelicheirusState state = RELICHEIRUS_STATES.computeIfAbsent(playerId, id -> new RelicheirusState());
        resolveRelicheirusFields();
        dummy.setHeldMobId(state.heldMobId);

        // Codes 0 to 10 match the pulse numbering. 0 and any unknown code both mean no animation.
        Animation anim = switch (state.anim) {
            case 0 -> null;
            case 1 -> RelicheirusEntity.ANIMATION_SPEAK_1;
            case 2 -> RelicheirusEntity.ANIMATION_SPEAK_2;
            case 3 -> RelicheirusEntity.ANIMATION_EAT_TREE;
            case 4 -> RelicheirusEntity.ANIMATION_EAT_TRILOCARIS;
            case 5 -> RelicheirusEntity.ANIMATION_PUSH_TREE;
            case 6 -> RelicheirusEntity.ANIMATION_SCRATCH_1;
            case 7 -> RelicheirusEntity.ANIMATION_SCRATCH_2;
            case 8 -> RelicheirusEntity.ANIMATION_SHAKE;
            case 9 -> RelicheirusEntity.ANIMATION_MELEE_SLASH_1;
            case 10 -> RelicheirusEntity.ANIMATION_MELEE_SLASH_2;
            default -> null;
        };

        if (anim == null) {
            if (dummy.getAnimation() != IAnimatedEntity.NO_ANIMATION) {
                dummy.setAnimation(IAnimatedEntity.NO_ANIMATION);
            }
        } else {
            dummy.setAnimation(anim);
            dummy.setAnimationTick(state.animTick);
            // Reset once the tick has passed the animation's duration.
            state.animTick++;
            // The tick is fed to the dummy before it is incremented, so for a duration of 20 the
            // dummy sees ticks 0 to 19. The 21st call feeds tick 20 and then clears the animation
            // in the same call.
            if (state.animTick > anim.getDuration()) {
                state.anim = 0;
                state.animTick = 0;
                dummy.setAnimation(IAnimatedEntity.NO_ANIMATION);
            }
        }

        // Step the raise-arms amount one unit per tick toward 5 or 0, depending on
        // whether the arms should be raised.
        try {
            if (relicheirusRaiseArmsAmountField != null) {
                float raise = relicheirusRaiseArmsAmountField.getFloat(dummy);
                // The old value is saved as the previous value before stepping, so the two fields
                // always differ by at most one step.
                relicheirusPrevRaiseArmsAmountField.setFloat(dummy, raise);
                // Both checks test the same condition, so at most one step applies per tick.
                // Starting inside 0 to 5 keeps the amount there: raising from 0 takes five ticks.
                if (dummy.shouldRaiseArms() && raise < 5.0F) {
                    raise += 1.0F;
                }
                if (!dummy.shouldRaiseArms() && raise > 0.0F) {
                    raise -= 1.0F;
                }
                relicheirusRaiseArmsAmountField.setFloat(dummy, raise);
            }
        } catch (Throwable ignored) {
        }
        // Runs even when the reflective fields could not be resolved.
        dummy.legSolver.update(dummy, dummy.f_20883_, dummy.m_6134_());
    }

    private static void resolveRelicheirusFields() {
        if (relicheirusFieldsResolved) return;
        // The flag is set before the lookup, so a failed lookup is not retried every tick.
        relicheirusFieldsResolved = true;
        try {
            Class<?> clazz = RelicheirusEntity.class;
            relicheirusRaiseArmsAmountField = clazz.getDeclaredField("raiseArmsAmount");
            relicheirusPrevRaiseArmsAmountField = clazz.getDeclaredField("prevRaiseArmsAmount");
            relicheirusRaiseArmsAmountField.setAccessible(true);
            relicheirusPrevRaiseArmsAmountField.setAccessible(true);
        } catch (Throwable ignored) {
            // Only this field is tested by the update. Nulling it disables the whole raise-arms
            // step, even when only the second lookup failed.
            relicheirusRaiseArmsAmountField = null;
        }
    }

    // ---- Gammaroach ------------------------------------------------------------

    public static final class GammaroachState {
        public int anim;
        public int animTick;
    }

    private static final Map<UUID, GammaroachState> GAMMAROACH_STATES = new ConcurrentHashMap<>();

    /** Records a server pulse: starts the requested animation from tick 0. */
    public static void setGammaroachState(UUID playerId, int anim) {
        GammaroachState state = GAMMAROACH_STATES.computeIfAbsent(playerId, id -> new GammaroachState());
        // A 0 pulse never cancels a running animation. A nonzero pulse restarts from tick 0 even
        // if the same animation is already playing.
        if (anim != 0) {
            state.anim = anim;
            state.animTick = 0;
        }
    }

    public static void updateGammaroachState(GammaroachEntity dummy, Player player, UUID playerId) {
        GammaroachState state = GAMMAROACH_STATES.computeIfAbsent(playerId, id -> new GammaroachState());
        Animation anim = switch (state.anim) {
            case 1 -> GammaroachEntity.ANIMATION_RAM;
            case 2 -> GammaroachEntity.ANIMATION_SPRAY;
            default -> null;
        };

        if (anim == null) {
            if (dummy.getAnimation() != IAnimatedEntity.NO_ANIMATION) {
                dummy.setAnimation(IAnimatedEntity.NO_ANIMATION);
            }
        } else {
            dummy.setAnimation(anim);
            dummy.setAnimationTick(state.animTick);

            // Spray gammaroach particles from the player during ticks 10 to 30 of the spray.
            if (anim == GammaroachEntity.ANIMATION_SPRAY && state.animTick >= 10 && state.animTick <= 30) {
                net.minecraft.util.RandomSource r = player.m_217043_();
                Vec3 sprayVec = new Vec3(r.m_188501_() - 0.5F, r.m_188501_() - 0.5F, r.m_188501_() - 0.5F)
                        .m_82541_().m_82549_(player.m_146892_());
                player.m_9236_().m_7106_(com.github.alexmodguy.alexscaves.client.particle.ACParticleRegistry.GAMMAROACH.get(),
                        player.m_20208_(2), player.m_20188_(), player.m_20262_(2), sprayVec.f_82479_, sprayVec.f_82480_ + 0.23, sprayVec.f_82481_);
            }

            // The increment comes after the particle check, so the spray window lines up with the
            // tick the dummy was just given.
            state.animTick++;
            if (state.animTick > anim.getDuration()) {
                state.anim = 0;
                state.animTick = 0;
                dummy.setAnimation(IAnimatedEntity.NO_ANIMATION);
            }
        }
    }

    // ---- Raycat ----------------------------------------------------------------

    // Raycat sit, lay and absorb progress, advanced on the dummy by reflection.
    private static boolean raycatFieldsResolved;
    private static Field raycatSitProgressField;
    private static Field raycatPrevSitProgressField;
    private static Field raycatLayProgressField;
    private static Field raycatPrevLayProgressField;
    private static Field raycatPrevAbsorbAmountField;

    private static void resolveRaycatFields() {
        if (raycatFieldsResolved) return;
        // The flag is set first, so a failed lookup is logged once and not repeated each tick.
        raycatFieldsResolved = true;
        try {
            Class<?> clazz = RaycatEntity.class;
            raycatSitProgressField = clazz.getDeclaredField("sitProgress");
            raycatPrevSitProgressField = clazz.getDeclaredField("prevSitProgress");
            raycatLayProgressField = clazz.getDeclaredField("layProgress");
            raycatPrevLayProgressField = clazz.getDeclaredField("prevLayProgress");
            raycatPrevAbsorbAmountField = clazz.getDeclaredField("prevAbsorbAmount");
            for (Field f : new Field[]{raycatSitProgressField, raycatPrevSitProgressField, raycatLayProgressField,
                    raycatPrevLayProgressField, raycatPrevAbsorbAmountField}) {
                f.setAccessible(true);
            }
        } catch (Throwable t) {
            // The update tests only this field. Nulling it turns off the sit, lay and absorb
            // handling together.
            raycatSitProgressField = null;
            AlexsCavesMorph.LOGGER.warn("Could not access Raycat animation fields; the sit pose and shine are disabled.", t);
        }
    }

    /** An absorb toward a target entity; {@code begun} is set once the amount has been filled. */
    private static final class RaycatAbsorb {
        final int targetId;
        boolean begun;

        RaycatAbsorb(int targetId) {
            this.targetId = targetId;
        }
    }

    private static final Map<UUID, RaycatAbsorb> RAYCAT_ABSORBS = new ConcurrentHashMap<>();

    /** Starts an absorb toward the given entity id, or ends it when the id is negative. */
    public static void setRaycatState(UUID playerId, int absorbTargetId) {
        // Any id of 0 or above starts an absorb. Sending the same id again replaces the entry, so
        // the absorb restarts at full.
        if (absorbTargetId >= 0) {
            RAYCAT_ABSORBS.put(playerId, new RaycatAbsorb(absorbTargetId));
        } else {
            RAYCAT_ABSORBS.remove(playerId);
        }
    }

    public static void updateRaycatState(RaycatEntity dummy, Player player, UUID playerId) {
        resolveRaycatFields();
        if (raycatSitProgressField == null) return;
        try {
            // Sit while sneaking on the ground and out of water.
            boolean sitting = player.m_6144_() && player.m_20096_() && !player.m_20072_();
            float sit = raycatSitProgressField.getFloat(dummy);
            raycatPrevSitProgressField.setFloat(dummy, sit);
            // Sit progress moves one unit per tick within 0 to 5.
            if (sitting && sit < 5.0F) {
                sit += 1.0F;
            } else if (!sitting && sit > 0.0F) {
                sit -= 1.0F;
            }
            raycatSitProgressField.setFloat(dummy, sit);

            float lay = raycatLayProgressField.getFloat(dummy);
            raycatPrevLayProgressField.setFloat(dummy, lay);
            // Lay progress is only ever decayed toward 0 here, never raised.
            if (lay > 0.0F) {
                raycatLayProgressField.setFloat(dummy, lay - 1.0F);
            }

            // A new absorb starts full and then drains by 0.05 per tick.
            RaycatAbsorb absorb = RAYCAT_ABSORBS.get(playerId);
            float amount = dummy.getAbsorbAmount();
            // Previous absorb is captured before any change this tick, including the jump to full.
            raycatPrevAbsorbAmountField.setFloat(dummy, amount);
            if (absorb != null) {
                dummy.setAbsorbTargetId(absorb.targetId);
                if (!absorb.begun) {
                    // The first tick sets 1.0. Draining 0.05 per tick then reaches 0 after 20 more
                    // ticks, and it stays clamped at 0 while the absorb entry remains.
                    dummy.setAbsorbAmount(1.0F);
                    absorb.begun = true;
                } else {
                    dummy.setAbsorbAmount(Math.max(0.0F, amount - 0.05F));
                }
            } else {
                if (amount > 0.0F) {
                    dummy.setAbsorbAmount(0.0F);
                }
                // With no absorb, the target is cleared on every tick.
                dummy.setAbsorbTargetId(-1);
            }
        } catch (Throwable ignored) {
        }
    }

    // ---- Tremorzilla -----------------------------------------------------------

    /**
     * Tremorzilla pose state: the server's animation pulse plus the beam, spike and
     * charge state, fed each tick into the dummy's synced data and fields.
     */
    public static final class TremorzillaState {
        public int anim;
        public int animTick;
        public boolean firing;
        public float spikesDown;
        /** Sets the dummy's charge data to full when true, empty otherwise. */
        public boolean powered;
        public net.minecraft.world.phys.Vec3 beamEnd;
        /** Body yaw to swing from while a tail whip plays. */
        public float lastYawBeforeWhip;
        public float whipYaw;
        public boolean beamSoundPlaying;
        public final TremorzillaTailChain.Rotors tailRotors = new TremorzillaTailChain.Rotors();
    }

    private static final Map<UUID, TremorzillaState> TREMORZILLA_STATES = new ConcurrentHashMap<>();

    /** Beam loop sounds for the local player; other players' beams use the entity's world sound 16. */
    private static final Map<UUID, TremorzillaBeamLoopSound> TREMORZILLA_BEAM_SOUNDS =
            new java.util.concurrent.ConcurrentHashMap<>();

    private static boolean tremorzillaFieldsResolved;
    private static Field tremorzillaBeamProgressField;
    private static Field tremorzillaPrevBeamProgressField;
    private static Field tremorzillaClientSpikesField;
    private static Field tremorzillaPrevClientSpikesField;
    private static Field tremorzillaLastYawBeforeWhipField;
    private static net.minecraft.network.syncher.EntityDataAccessor<Boolean> tremorzillaFiringAccessor;
    private static net.minecraft.network.syncher.EntityDataAccessor<Float> tremorzillaSpikesAccessor;
    private static net.minecraft.network.syncher.EntityDataAccessor<Integer> tremorzillaChargeAccessor;
    // The synced beam end position.
    private static net.minecraft.network.syncher.EntityDataAccessor<java.util.Optional<net.minecraft.world.phys.Vec3>> tremorzillaBeamEndAccessor;

    public static void setTremorzillaState(UUID playerId, int anim, boolean firing, float spikesDown, boolean powered,
                                           net.minecraft.world.phys.Vec3 beamEnd) {
        TremorzillaState state = TREMORZILLA_STATES.computeIfAbsent(playerId, id -> new TremorzillaState());
        // As with the gammaroach pulse, 0 leaves a running animation alone. The beam, spike and
        // charge fields are overwritten on every call.
        if (anim != 0) {
            state.anim = anim;
            state.animTick = 0;
        }
        state.firing = firing;
        state.spikesDown = spikesDown;
        state.powered = powered;
        state.beamEnd = beamEnd;
    }

    public static boolean isTremorzillaFiring(UUID playerId) {
        TremorzillaState s = TREMORZILLA_STATES.get(playerId);
        return s != null && s.firing;
    }

    /** The last synced spikes-down amount, or 0 when no state is known. */
    public static float tremorzillaSpikesDown(java.util.UUID playerId) {
        TremorzillaState s = TREMORZILLA_STATES.get(playerId);
        return s == null ? 0F : s.spikesDown;
    }

    /** Whether a stomp (3, 4) or tail (6, 7) animation is playing. */
    public static boolean isTremorzillaRooted(java.util.UUID playerId) {
        TremorzillaState s = TREMORZILLA_STATES.get(playerId);
        // Codes 3, 4, 6 and 7 count as rooted. Code 5 does not.
        return s != null && ((s.anim >= 3 && s.anim <= 4) || s.anim == 6 || s.anim == 7);
    }

    /** Whether a tail animation (6 or 7) is playing. */
    public static boolean isTremorzillaTailAnim(java.util.UUID playerId) {
        TremorzillaState s = TREMORZILLA_STATES.get(playerId);
        return s != null && (s.anim == 6 || s.anim == 7);
    }

    private static void resolveTremorzillaFields() {
        if (tremorzillaFieldsResolved) return;
        tremorzillaFieldsResolved = true;
        try {
            Class<?> clazz = TremorzillaEntity.class;
            tremorzillaBeamProgressField = clazz.getDeclaredField("beamProgress");
            tremorzillaPrevBeamProgressField = clazz.getDeclaredField("prevBeamProgress");
            tremorzillaClientSpikesField = clazz.getDeclaredField("clientSpikesDownAmount");
            tremorzillaPrevClientSpikesField = clazz.getDeclaredField("prevClientSpikesDownAmount");
            tremorzillaLastYawBeforeWhipField = clazz.getDeclaredField("lastYawBeforeWhip");
            for (java.lang.reflect.AccessibleObject f : new java.lang.reflect.AccessibleObject[]{
                    tremorzillaBeamProgressField, tremorzillaPrevBeamProgressField,
                    tremorzillaClientSpikesField, tremorzillaPrevClientSpikesField,
                    tremorzillaLastYawBeforeWhipField}) {
                f.setAccessible(true);
            }
            Field firingF = clazz.getDeclaredField("FIRING");
            Field spikesF = clazz.getDeclaredField("SPIKES_DOWN_PROGRESS");
            Field chargeF = clazz.getDeclaredField("CHARGE");
            Field beamEndF = clazz.getDeclaredField("BEAM_END_POSITION");
            for (Field f : new Field[]{firingF, spikesF, chargeF, beamEndF}) {
                f.setAccessible(true);
            }
            // These are static fields, hence get(null). A failure here leaves the earlier instance
            // fields resolved, so the whip-yaw field can still be written.
            tremorzillaFiringAccessor = (net.minecraft.network.syncher.EntityDataAccessor<Boolean>) firingF.get(null);
            tremorzillaSpikesAccessor = (net.minecraft.network.syncher.EntityDataAccessor<Float>) spikesF.get(null);
            tremorzillaChargeAccessor = (net.minecraft.network.syncher.EntityDataAccessor<Integer>) chargeF.get(null);
            tremorzillaBeamEndAccessor = (net.minecraft.network.syncher.EntityDataAccessor<java.util.Optional<net.minecraft.world.phys.Vec3>>) beamEndF.get(null);
        } catch (Throwable t) {
            // The two nulled fields are the guards for the reflective beam/spike block and for the
            // synced-data block.
            tremorzillaBeamProgressField = null;
            tremorzillaFiringAccessor = null;
            AlexsCavesMorph.LOGGER.warn("Could not access Tremorzilla animation fields; the kaiju poses are degraded.", t);
        }
    }

    public static void updateTremorzillaState(TremorzillaEntity dummy, Player player, UUID playerId) {
        TremorzillaState state = TREMORZILLA_STATES.computeIfAbsent(playerId, id -> new TremorzillaState());

        resolveTremorzillaFields();

        Animation anim = tremorzillaAnimation(state.anim);
        if (anim == null) {
            if (dummy.getAnimation() != IAnimatedEntity.NO_ANIMATION) {
                dummy.setAnimation(IAnimatedEntity.NO_ANIMATION);
            }
        } else {
            dummy.setAnimation(anim);
            dummy.setAnimationTick(state.animTick);

            // Stomp particles on tick 18 of the stomp animations (4 is the left foot).
            boolean stomp = state.anim == 4 || state.anim == 3;
            // The tick is incremented afterwards, so this fires exactly once per stomp, and only
            // if the animation lasts at least 18 ticks.
            if (stomp && state.animTick == 18) {
                spawnTremorzillaStompParticles(player, state.anim == 4, 2.0F, 1.2F);
            }

            state.animTick++;
            if (state.animTick > anim.getDuration()) {
                state.anim = 0;
                state.animTick = 0;
                dummy.setAnimation(IAnimatedEntity.NO_ANIMATION);
            }
        }

        // During a tail animation the body yaw follows the whip; otherwise it tracks the
        // rider and is kept as the yaw the next whip starts from.
        boolean tailAnim = state.anim == 7 || state.anim == 6;
        // This is called on every tick, also during a whip, where its result is replaced by the
        // whip yaw.
        float chainBodyYaw = TremorzillaBodyYaw.advance(player, state.firing);
        if (tailAnim) {
            // It runs after the animation step, so it gets the already incremented tick. On the
            // tick the animation ends, the code is already 0 and the yaw returns to tracking the
            // rider.
            state.whipYaw = TremorzillaBodyYaw.whipYaw(state.whipYaw, state.lastYawBeforeWhip,
                    state.anim == 6, state.animTick);
            chainBodyYaw = state.whipYaw;
            dummy.f_20883_ = state.whipYaw;
        } else {
            // This is only updated outside a tail animation, so it holds the yaw from the last
            // tick before the whip started.
            state.lastYawBeforeWhip = chainBodyYaw;
            state.whipYaw = chainBodyYaw;
        }

        // Feed the firing, spikes, charge and beam-end synced data the dummy reads.
        if (tremorzillaFiringAccessor != null) {
            dummy.m_20088_().m_135381_(tremorzillaFiringAccessor, state.firing);
            dummy.m_20088_().m_135381_(tremorzillaSpikesAccessor, state.spikesDown);
            // Charge is written as 1000 when powered and 0 otherwise. Nothing in between is sent.
            dummy.m_20088_().m_135381_(tremorzillaChargeAccessor, state.powered ? 1000 : 0);
            // A null beam end becomes an empty Optional rather than null.
            dummy.m_20088_().m_135381_(tremorzillaBeamEndAccessor, java.util.Optional.ofNullable(state.beamEnd));
        }
        if (tremorzillaLastYawBeforeWhipField != null) {
            try {
                tremorzillaLastYawBeforeWhipField.setFloat(dummy, state.lastYawBeforeWhip);
            } catch (Throwable ignored) {
            }
        }

        // Shift the client beam end, keeping last tick's value as the previous one.
        dummy.prevClientBeamEndPosition = dummy.clientBeamEndPosition;
        dummy.clientBeamEndPosition = state.beamEnd;

        float firingProgress = 0f;
        try {
            if (tremorzillaBeamProgressField != null) {
                float beamProgress = tremorzillaBeamProgressField.getFloat(dummy);
                tremorzillaPrevBeamProgressField.setFloat(dummy, beamProgress);
                // Beam progress steps one unit per tick within 0 to 5. On the first firing tick it
                // becomes 1, so the sound below can start on that same tick.
                if (state.firing && beamProgress < 5.0F) beamProgress += 1.0F;
                if (!state.firing && beamProgress > 0.0F) beamProgress -= 1.0F;
                firingProgress = beamProgress;
                tremorzillaBeamProgressField.setFloat(dummy, beamProgress);

                float spikes = tremorzillaClientSpikesField.getFloat(dummy);
                tremorzillaPrevClientSpikesField.setFloat(dummy, spikes);
                tremorzillaClientSpikesField.setFloat(dummy,
                        net.minecraft.util.Mth.m_14121_(spikes, state.spikesDown, 0.1F));
            }
        } catch (Throwable ignored) {
        }
        // This runs after the yaw is settled, so the legs use this tick's body yaw.
        dummy.legSolver.update(dummy, dummy.f_20883_, dummy.m_6134_());

        // Place the five tail parts on the chain stepped for this tick.
        placeTremorzillaTail(dummy, TremorzillaTailChain.step(player, state.tailRotors,
                tailAnim, state.animTick, chainBodyYaw,
                state.lastYawBeforeWhip));

        // Explosion particles scattered around the beam's end while firing.
        if (state.firing && state.beamEnd != null) {
            net.minecraft.util.RandomSource r = player.m_217043_();
            // Each axis is offset by (random − 0.5) × 3 around the beam end.
            net.minecraft.world.phys.Vec3 sprayVec = state.beamEnd.m_82520_((r.m_188501_() - 0.5F) * 3F, (r.m_188501_() - 0.5F) * 3F, (r.m_188501_() - 0.5F) * 3F);
            player.m_9236_().m_6485_(com.github.alexmodguy.alexscaves.client.particle.ACParticleRegistry.TREMORZILLA_EXPLOSION.get(), true, sprayVec.f_82479_, sprayVec.f_82480_, sprayVec.f_82481_, 0D, 0D, 0D);
        }

        // Start the beam sound once per firing: a loop sound for the local player, the
        // entity's world sound 16 for others. Clear it when firing stops.
        boolean local = player == net.minecraft.client.Minecraft.m_91087_().f_91074_;
        // The flag stops the sound from restarting every tick. If beam progress could not be read,
        // it stays 0 and the sound never starts.
        if (state.firing && firingProgress > 0 && !state.beamSoundPlaying && dummy.m_6084_()) {
            if (local) {
                TremorzillaBeamLoopSound loop = TREMORZILLA_BEAM_SOUNDS.get(playerId);
                // A new loop is created and played only when none is stored or the stored one
                // fails this check. Otherwise the stored loop is kept.
                if (loop == null || loop.m_7801_()) {
                    loop = new TremorzillaBeamLoopSound(player);
                    TREMORZILLA_BEAM_SOUNDS.put(playerId, loop);
                    net.minecraft.client.Minecraft.m_91087_().m_91106_().m_120367_(loop);
                }
            } else {
                com.github.alexmodguy.alexscaves.AlexsCaves.PROXY.playWorldSound(dummy, (byte) 16);
            }
            state.beamSoundPlaying = true;
        }
        // Stopping clears both the entity's sound cache and the stored loop entry, so the next
        // firing starts afresh.
        if (!state.firing && state.beamSoundPlaying) {
            com.github.alexmodguy.alexscaves.AlexsCaves.PROXY.clearSoundCacheFor(dummy);
            TREMORZILLA_BEAM_SOUNDS.remove(playerId);
            state.beamSoundPlaying = false;
        }

        // Walking stomp particles when a foot comes down.
        if (player.m_20096_() && !player.m_20072_()) {
            float walk = dummy.f_267362_.m_267731_();
            // Foot-down particles need a walk speed above 0.5 and a player on ground and out of
            // water.
            if (walk > 0.5F && player.m_6084_()) {
                // cos(p·0.25 − 1) is near zero around p·0.25 − 1 = π/2, which is p ≈ 10.3. Within
                // |cos| < 0.1 a foot is taken as down. The sign of the sine picks the foot.
                float rotX = (float) Math.cos(dummy.f_267362_.m_267756_() * 0.25F - 1F);
                float rotYaw = (float) Math.sin(dummy.f_267362_.m_267756_() * 0.25F - 1F);
                if (Math.abs(rotX) < 0.1F) {
                    // Particle strength grows with walk speed: a speed of 0.6 gives 1.0.
                    spawnTremorzillaStompParticles(player, rotYaw > 0, 1.0F, 0.4F + dummy.f_267362_.m_267731_());
                }
            }
        }
    }

    /**
     * Moves the tail parts to the given centers (null entries are left in place) and
     * keeps their positions from before the move as their previous positions.
     */
    private static void placeTremorzillaTail(TremorzillaEntity dummy, net.minecraft.world.phys.Vec3[] offsets) {
        com.github.alexmodguy.alexscaves.server.entity.living.TremorzillaPartEntity[] section = {
                dummy.tailPart1, dummy.tailPart2, dummy.tailPart3, dummy.tailPart4, dummy.tailPart5};
        // All old positions are captured before any part moves, so each previous position is the
        // pre-move spot and not a neighbour's new one.
        net.minecraft.world.phys.Vec3[] oldPositions = new net.minecraft.world.phys.Vec3[section.length];
        for (int s = 0; s < section.length; s++) {
            oldPositions[s] = new net.minecraft.world.phys.Vec3(section[s].m_20185_(), section[s].m_20186_(), section[s].m_20189_());
        }
        for (int s = 0; s < section.length; s++) {
            // The offsets array must hold at least five entries. A null entry leaves the part in
            // place, so its previous and current positions match.
            if (offsets[s] != null) section[s].setPosCenteredY(offsets[s]);
        }
        for (int s = 0; s < section.length; s++) {
            // Both sets of previous-position fields get the pre-move position, so rendering
            // interpolates from there to the new center.
            section[s].f_19854_ = oldPositions[s].f_82479_;
            section[s].f_19855_ = oldPositions[s].f_82480_;
            section[s].f_19856_ = oldPositions[s].f_82481_;
            section[s].f_19790_ = oldPositions[s].f_82479_;
            section[s].f_19791_ = oldPositions[s].f_82480_;
            section[s].f_19792_ = oldPositions[s].f_82481_;
        }
    }

}
