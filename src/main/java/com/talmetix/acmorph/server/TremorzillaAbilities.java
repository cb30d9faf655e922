/*
 * Runs the server side of a player's Tremorzilla morph. A per-player State, created lazily and
 * keyed by the player's UUID, holds the animation, charge, beam, walk, shake and tail data.
 * Request methods start or toggle a move only when the morph is a Tremorzilla and nothing
 * conflicting is running. tick advances everything once per server tick in a fixed order: walk
 * cycle and cooldowns, tail chain, animation hits, beam machine, walk stomps, proxy entities, body
 * block breaking, regeneration, then a change-driven sync to the player and tracking clients. Beam
 * charge is the only value kept in the player's persisted data.
 */
package com.talmetix.acmorph.server;

import com.github.alexmodguy.alexscaves.AlexsCaves;
import com.github.alexmodguy.alexscaves.server.block.ACBlockRegistry;
import com.github.alexmodguy.alexscaves.server.entity.ACEntityRegistry;
import com.github.alexmodguy.alexscaves.server.entity.item.NuclearBombEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.TremorzillaEntity;
import com.github.alexmodguy.alexscaves.server.entity.util.KaijuMob;
import com.github.alexmodguy.alexscaves.server.misc.ACAdvancementTriggerRegistry;
import com.github.alexmodguy.alexscaves.server.misc.ACDamageTypes;
import com.github.alexmodguy.alexscaves.server.misc.ACSoundRegistry;
import com.github.alexmodguy.alexscaves.server.misc.ACTagRegistry;
import com.github.alexmodguy.alexscaves.server.potion.ACEffectRegistry;
import com.talmetix.acmorph.MorphEntities;
import com.talmetix.acmorph.MorphType;
import com.talmetix.acmorph.TremorzillaBodyYaw;
import com.talmetix.acmorph.TremorzillaTailChain;
import com.talmetix.acmorph.entity.MorphShakerEntity;
import com.talmetix.acmorph.entity.MorphTremorzillaPartEntity;
import com.talmetix.acmorph.network.MorphNetwork;
import com.talmetix.acmorph.network.TremorzillaStateMessage;

import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.util.LandRandomPos;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Server-side Tremorzilla ability machine for a player morphed into a
 * Tremorzilla: attacks, tail whip, roar, the charged beam, the tail part
 * proxies and state sync.
 *
 * <p>Block breaking, damage, knockback, effects and sounds run on the server.
 * Clients only render the synced state.</p>
 */
public final class TremorzillaAbilities {
    public static final float FALL_DISTANCE_BONUS = 10F;
    /**
     * Key under the player's PlayerPersisted subtag that holds the beam charge; clear removes it,
     * so the next State starts full.
     */
    private static final String CHARGE_KEY = "acmorph:tremorzilla_charge";

    /** Tremorzilla animation ids, wire-shared with {@link TremorzillaStateMessage}. */
    public static final int ANIM_NONE              = 0;
    public static final int ANIM_RIGHT_SCRATCH     = 1;
    public static final int ANIM_LEFT_SCRATCH      = 2;
    public static final int ANIM_RIGHT_STOMP       = 3;
    public static final int ANIM_LEFT_STOMP        = 4;
    public static final int ANIM_BITE              = 5;
    public static final int ANIM_RIGHT_TAIL        = 6;
    public static final int ANIM_LEFT_TAIL         = 7;
    public static final int ANIM_ROAR_1            = 8;
    public static final int ANIM_ROAR_2            = 9;
    public static final int ANIM_PREPARE_BREATH    = 10;
    public static final int ANIM_SPEAK             = 11;
    public static final int ANIM_CHEW              = 12;

    /**
     * Durations in ticks, read through animLength; an animation ends on the tick its count reaches
     * its duration.
     */
    private static final int SCRATCH_TIME = 35;
    private static final int STOMP_TIME = 35;
    private static final int BITE_TIME  = 25;
    private static final int TAIL_TIME  = 40;
    private static final int ROAR_TIME  = 60;
    private static final int PREPARE_BREATH_TIME  = 20;
    private static final int SPEAK_TIME = 20;
    private static final int CHEW_TIME   = 35;

    /**
     * Full charge, and the only level at which a beam may start; charge rises by one per
     * non-firing tick, so a drained beam needs 1000 ticks to refill.
     */
    public static final int MAX_CHARGE = 1000;
    /** Ticks the beam fires before it stops. */
    private static final int RIDDEN_BEAM_TIME = 200;

    /**
     * Number of tail segments; it sizes every per-segment array here, and tail hits iterate
     * segments 0 to 4.
     */
    public static final int TAIL_PARTS = 5;
    private static final float[] TAIL_HEIGHTS = {3.0F, 2.0F, 1.5F, 1.5F, 1.0F};

    /**
     * Per-player mutable data for one morph; only the charge is restored from persisted data, and
     * every other field starts fresh whenever a State is created.
     */
    private static final class State {
        int anim = ANIM_NONE;
        /**
         * Ticks since the current animation started; startAnim resets it to 0 and tick increments
         * it before tickAnim reads it, so the first frame tickAnim sees is 1.
         */
        int animTicks;
        boolean landedThisAnim;
        /**
         * Starts full, so a player with no persisted charge can wind up at once.
         */
        int charge = MAX_CHARGE;
        /**
         * Windup progress in 0..1: it rises 0.005 per windup tick (190 ticks from 0 to 0.95),
         * falls 0.05 per tick when idle, and is left unchanged while firing.
         */
        float spikesDown;
        boolean windingUp;
        boolean firing;
        /**
         * Firing ticks so far; the beam stops once this passes 200, and beam damage runs only on
         * multiples of 3.
         */
        int beamTime;
        /** Lerped aim point. {@link #beamEnd} is where the beam hits,
         *  recomputed every firing tick. */
        Vec3 beamServerTarget;
        Vec3 beamEnd;
        /**
         * Upper bound on how far the beam samples; reset to 100 at each start and shrunk by
         * tickBreath toward the first point where blocks broke.
         */
        float maxBeamBreakLength = 100F;
        /** Enemies killed by the current beam; more than 20 triggers the
         *  advancement. */
        int killCountFromBeam;
        /**
         * Ticks until another charge sound may play; set to 19 after each one.
         */
        int chargeSoundCooldown;
        /**
         * Ticks until another roar is allowed, counted down in tick.
         */
        int roarCooldown;
        /**
         * Countdown for breakBlocksInBoundingBox: it runs at 0 and is then set to 10, so it runs
         * once every 11 ticks.
         */
        int blockBreakCounter;
        /**
         * Tick counter value at the last scare refresh; scareMobs uses it to throttle navigation
         * resets.
         */
        int lastScareTimestamp;
        /**
         * Smoothed gait in 0..1; walkAnimPos accumulates it, and tickWalkStomps derives footfall
         * timing from that phase.
         */
        float walkAnimSpeed;
        float walkAnimPos;
        /** Local shake amount; throttles the walk stomp sound. */
        float screenShake;
        /** Server mirror of the local tail chain rotors. */
        final TremorzillaTailChain.Rotors tailRotors = new TremorzillaTailChain.Rotors();
        /** Last body yaw before whip starts (used as whip from/to). */
        float lastYawBeforeWhip;
        float whipYaw;
        /** Authoritative world-space tail segment centers this tick. */
        final Vec3[] partCenters = new Vec3[TAIL_PARTS];
        /** Entity IDs of the five tail part proxies. */
        final int[] partIds = new int[TAIL_PARTS];
        /**
         * -1 until a shaker entity is spawned; partIds likewise holds -1 per entry until its proxy
         * exists.
         */
        int shakerId = -1;
        /** Last state sent to clients, used for change detection. */
        boolean syncedFiring;
        /**
         * -1 cannot equal any real spikesDown, so the first sync after creation always sends.
         */
        float syncedSpikes = -1F;
        boolean syncedPowered;

        State() {
            // Filling with -1 makes ensureProxies treat every proxy as missing and spawn all five
            // on the first tick.
            Arrays.fill(partIds, -1);
        }
    }

    /**
     * The public readers use get and return defaults instead of creating entries, so only state()
     * adds entries and only the clear methods remove them.
     */
    private static final Map<UUID, State> STATES = new ConcurrentHashMap<>();
    public static final float SPIKES_IGNITION_THRESHOLD = 0.95F;

    private TremorzillaAbilities() {}

    /**
     * Returns the player's State, creating it on first use; a stored charge under CHARGE_KEY is
     * reused, otherwise the State starts at MAX_CHARGE.
     */
    private static State state(ServerPlayer player) {
        return STATES.computeIfAbsent(player.m_20148_(), id -> {
            final State s = new State();
            final CompoundTag persisted = player.getPersistentData().m_128469_("PlayerPersisted");
            // only restore charge; moveset states (firing/windup/anim) are transient
            s.charge = persisted.m_128441_(CHARGE_KEY) ? persisted.m_128451_(CHARGE_KEY) : MAX_CHARGE;
            return s;
        });
    }

    /** Writes the beam charge to the player's persisted data. */
    private static void persistCharge(ServerPlayer player, int charge) {
        final CompoundTag root = player.getPersistentData();
        final CompoundTag persisted = root.m_128469_("PlayerPersisted");
        persisted.m_128405_(CHARGE_KEY, charge);
        // The subtag is put back into the root after the write, so the root holds the updated
        // PlayerPersisted tag.
        root.m_128365_("PlayerPersisted", persisted);
    }

    /** True while a stomp or tail animation is playing. */
    public static boolean isRooted(UUID player) {
        final State s = STATES.get(player);
        return s != null && (s.anim == ANIM_RIGHT_STOMP || s.anim == ANIM_LEFT_STOMP
                || s.anim == ANIM_RIGHT_TAIL || s.anim == ANIM_LEFT_TAIL);
    }

    public static boolean isFiring(UUID player) {
        final State s = STATES.get(player);
        return s != null && s.firing;
    }

    public static float spikesDown(UUID player) {
        final State s = STATES.get(player);
        return s == null ? 0F : s.spikesDown;
    }

    /** Current authoritative centre of tail part {@code i}, or null if unknown. */
    @Nullable
    public static Vec3 partCenter(Player player, int i) {
        final State s = STATES.get(player.m_20148_());
        // Returns null before the first tick fills partCenters, and for indices outside 0..4.
        if (s == null || i < 0 || i >= TAIL_PARTS) return null;
        return s.partCenters[i];
    }

    // ---- ambient speak / chew ----

    /** Starts the speak animation when the Tremorzilla is idle. */
    public static void tryAmbientSpeak(ServerPlayer player) {
        if (MorphManager.getType(player) != MorphType.TREMORZILLA) return;
        final State s = state(player);
        // Only an idle Tremorzilla that is neither winding up nor firing speaks, so ambient
        // chatter never overrides a move.
        if (s.anim != ANIM_NONE || s.firing || s.windingUp) return;
        startAnim(player, s, ANIM_SPEAK);
    }

    /** Cancels the ambient talking animation when a combat move takes priority. */
    private static void interruptSpeak(ServerPlayer player, State s) {
        if (s.anim != ANIM_SPEAK) return;
        // Clears only the speak, leaving charge and beam untouched, so the calling move can start
        // within the same call.
        s.anim = ANIM_NONE;
        s.animTicks = 0;
        sync(player, s, ANIM_NONE);
    }

    /**
     * Rejects other morphs; while TremorzillaRiding reports the player as ridden, only callers
     * passing allowRidden get through.
     */
    private static boolean canAct(ServerPlayer player, boolean allowRidden) {
        if (MorphManager.getType(player) != MorphType.TREMORZILLA) return false;
        return allowRidden || !TremorzillaRiding.isRidden(player);
    }

    // ---- meter ----

    public static float meterAmount(UUID player) {
        final State s = STATES.get(player);
        // Charge as a 0..1 fraction: 500 of 1000 gives 0.5. Returns 0 when no State exists.
        return s == null ? 0F : Math.min((float) s.charge / MAX_CHARGE, 1F);
    }

    public static boolean isWhipping(UUID player) {
        final State s = STATES.get(player);
        return s != null && (s.anim == ANIM_LEFT_TAIL || s.anim == ANIM_RIGHT_TAIL);
    }

    // ---- moveset ----

    public static void requestAttack(ServerPlayer player) {
        requestAttack(player, false);
    }

    /** Picks a random scratch, stomp or bite attack. */
    public static void requestAttack(ServerPlayer player, boolean allowRidden) {
        if (!canAct(player, allowRidden)) return;
        final State s = state(player);
        // Speak is cancelled before the idle check, so a talking Tremorzilla can still attack at
        // once.
        interruptSpeak(player, s);
        if (s.anim != ANIM_NONE) return;
        // One roll picks the move: below 0.33 a scratch, 0.33 to 0.66 a stomp unless m_6069_
        // returns true, else a bite. A 0.5 roll with m_6069_ true therefore becomes a bite; the
        // side is a separate coin flip.
        final float attackPicker = player.m_217043_().m_188501_();
        final int pick;
        if (attackPicker < 0.33F) {
            pick = (player.m_217043_().m_188499_() ? ANIM_LEFT_SCRATCH : ANIM_RIGHT_SCRATCH);
        } else if (attackPicker < 0.66F && !player.m_6069_()) {
            pick = (player.m_217043_().m_188499_() ? ANIM_LEFT_STOMP : ANIM_RIGHT_STOMP);
        } else {
            pick = ANIM_BITE;
        }
        startAnim(player, s, pick);
    }

    public static void requestTail(ServerPlayer player) {
        if (!canAct(player, false)) return;
        final State s = state(player);
        interruptSpeak(player, s);
        // Checked before the cooldown, so a blocked request does not spend the 160-tick cooldown.
        if (s.anim != ANIM_NONE || s.firing) return;
        if (!MorphCooldowns.tryUse(player, "tremorzilla_tail", 160)) return;
        // Records the body yaw the whip swings from; whipBodyYaw also refreshes this value on
        // every tick without a whip.
        s.lastYawBeforeWhip = TremorzillaBodyYaw.advance(player, s.firing);
        startAnim(player, s, player.m_217043_().m_188499_() ? ANIM_LEFT_TAIL : ANIM_RIGHT_TAIL);
    }

    public static void requestBeam(ServerPlayer player) {
        requestBeam(player, false);
    }

    /** Starts or cancels the beam windup. */
    public static void requestBeam(ServerPlayer player, boolean allowRidden) {
        if (!canAct(player, allowRidden)) return;
        final State s = state(player);
        interruptSpeak(player, s);
        if (s.firing) return;
        // A second request during windup cancels it, and spikesDown then drains in
        // tickBeamMachine.
        if (s.windingUp) { s.windingUp = false; return; }
        // A new windup needs full charge and no running animation; the beam itself starts later,
        // in tickBeamMachine.
        if (s.charge < MAX_CHARGE || s.anim != ANIM_NONE) return;
        s.windingUp = true;
    }

    public static void requestRoar(ServerPlayer player) {
        if (!canAct(player, false)) return;
        final State s = state(player);
        interruptSpeak(player, s);
        // A roar is refused during its cooldown, during any animation, and during windup or
        // firing.
        if (s.roarCooldown > 0 || s.anim != ANIM_NONE || s.firing || s.windingUp) return;
        startAnim(player, s, player.m_217043_().m_188499_() ? ANIM_ROAR_2 : ANIM_ROAR_1);
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                ACSoundRegistry.TREMORZILLA_ROAR.get(), SoundSource.HOSTILE,
                8F, 1F);
        // The next roar is allowed after 300 plus m_188503_(400) ticks.
        s.roarCooldown = 300 + player.m_217043_().m_188503_(400);
    }

    // ---- per-tick ----

    public static void tick(ServerPlayer player) {
        final State s = state(player);
        // horizontal movement drives the walk cycle
        final Vec3 moved = MorphMotion.delta(player);
        final double wdx = moved.f_82479_, wdz = moved.f_82481_;
        // Horizontal distance moved this tick times 4, capped at 1: 0.15 blocks gives 0.6.
        // walkAnimSpeed then moves 40% of the way toward that value each tick.
        final float gait = Math.min(1F, (float) Math.sqrt(wdx * wdx + wdz * wdz) * 4F);
        s.walkAnimSpeed += (gait - s.walkAnimSpeed) * 0.4F;
        s.walkAnimPos += s.walkAnimSpeed;
        if (s.roarCooldown > 0) s.roarCooldown--;
        if (s.chargeSoundCooldown > 0) s.chargeSoundCooldown--;
        if (s.screenShake > 0F) {
            // Shake decays 0.49 per tick, so a shake of 2 falls to 0.04 after four ticks.
            s.screenShake = Math.max(0F, s.screenShake - 0.49F);
        }

        // Incremented before the tail chain and tickAnim, so both see the same tick number.
        if (s.anim != ANIM_NONE) s.animTicks++;

        // The tail chain runs before tickAnim so whip hits use this tick's segment centres;
        // proxies spawn afterwards, so new ones start at those centres.
        tickTailChain(player, s);
        tickAnim(player, s);
        tickBeamMachine(player, s);
        tickWalkStomps(player, s);
        ensureProxies(player, s);
        if (s.blockBreakCounter <= 0) {
            if (breakBlocksInBoundingBox(player, 0.1F)) {
                s.blockBreakCounter = 10;
            } else {
                s.blockBreakCounter = 10;
            }
        } else {
            s.blockBreakCounter--;
        }

        // tiered passive regen cadence
        final float sharedHealthAmount = player.m_21223_() / player.m_21233_();
        if (sharedHealthAmount <= 0.2F) healEveryTick(player, 10, 5F);
        else if (sharedHealthAmount <= 0.5F) healEveryTick(player, 20, 3F);
        else healEveryTick(player, 100, 2F);
        // Raises the m_20146_ value to m_6062_ on every tick where it is lower.
        if (player.m_20146_() < player.m_6062_()) player.m_20301_(player.m_6062_());

        // send state to clients if it changed
        sync(player, s);
    }

    private static void healEveryTick(ServerPlayer player, int interval, float health) {
        // Heals only on ticks where the player's f_19797_ is a multiple of interval, and only
        // while m_6084_ holds and health is below its maximum.
        if (player.f_19797_ % interval == 0 && player.m_6084_() && player.m_21223_() < player.m_21233_()) {
            player.m_5634_(health);
        }
    }

    /**
     * Heals the player by 12 health per effect level of {@code applied}.
     */
    public static void absorbRadiation(ServerPlayer player, MobEffectInstance applied) {
        // The level counts from 1, so an m_19564_ value of 2 heals 36.
        final int level = 1 + applied.m_19564_();
        player.m_5634_(level * 12F);
    }

    // ---- animations ----

    private static void startAnim(ServerPlayer player, State s, int anim) {
        s.anim = anim;
        s.animTicks = 0;
        s.landedThisAnim = false;
        // Sending the new id as a pulse always forces a message, so clients start the animation on
        // this tick.
        sync(player, s, anim);
    }

    private static int animLength(int anim) {
        // Stomps share SCRATCH_TIME. Any id without a duration maps to 0 and so ends on its first
        // pass through tickAnim.
        return switch (anim) {
            case ANIM_RIGHT_SCRATCH, ANIM_LEFT_SCRATCH,
                    ANIM_RIGHT_STOMP, ANIM_LEFT_STOMP -> SCRATCH_TIME;
            case ANIM_RIGHT_TAIL, ANIM_LEFT_TAIL -> TAIL_TIME;
            case ANIM_BITE -> BITE_TIME;
            case ANIM_ROAR_1, ANIM_ROAR_2 -> ROAR_TIME;
            case ANIM_PREPARE_BREATH -> PREPARE_BREATH_TIME;
            case ANIM_SPEAK -> SPEAK_TIME;
            case ANIM_CHEW -> CHEW_TIME;
            default -> 0;
        };
    }

    /**
     * Starts the {@link #ANIM_CHEW} animation when the Tremorzilla is idle.
     *
     * @return true if the chew started.
     */
    public static boolean startChew(ServerPlayer player) {
        if (MorphManager.getType(player) != MorphType.TREMORZILLA) return false;
        final State s = state(player);
        // Uses the same idle rule as speak and returns false so the caller knows nothing started.
        if (s.anim != ANIM_NONE || s.firing || s.windingUp) return false;
        startAnim(player, s, ANIM_CHEW);
        return true;
    }

    private static void tickAnim(ServerPlayer player, State s) {
        if (s.anim == ANIM_NONE) return;
        final int t = s.animTicks;
        // attack sound plays on tick 2
        if (t == 2) {
            final SoundEvent sound = switch (s.anim) {
                case ANIM_LEFT_SCRATCH, ANIM_RIGHT_SCRATCH ->
                        ACSoundRegistry.TREMORZILLA_SCRATCH_ATTACK.get();
                case ANIM_LEFT_STOMP, ANIM_RIGHT_STOMP ->
                        ACSoundRegistry.TREMORZILLA_STOMP_ATTACK.get();
                case ANIM_BITE -> ACSoundRegistry.TREMORZILLA_BITE.get();
                case ANIM_LEFT_TAIL, ANIM_RIGHT_TAIL ->
                        ACSoundRegistry.TREMORZILLA_TAIL_ATTACK.get();
                default -> null;
            };
            if (sound != null) {
                // Volume 4, at the player's own m_6100_ pitch.
                player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                        sound, SoundSource.HOSTILE,
                        4F, player.m_6100_());
            }
        }
        switch (s.anim) {
            // scratch lands on tick 18
            case ANIM_RIGHT_SCRATCH, ANIM_LEFT_SCRATCH -> {
                if (t == 18) {
                    // The local offset is 5 up and 6 forward, turned by the body yaw (degrees
                    // times 0.017453292 gives radians) and added to the player position. The
                    // strike hurts within 6 blocks horizontally for 10 damage and clears blocks
                    // within 3.
                    final Vec3 grabFrom = new Vec3(0, 5, 6)
                            .m_82524_(-TremorzillaBodyYaw.advance(player, s.firing) * 0.017453292F)
                            .m_82549_(player.m_20182_());
                    hurtEntitiesAround(player, s, grabFrom, 6F, 10F, 2F, false, true, true);
                    breakBlocksAround(player, grabFrom, 3F, false, false, 0.6F);
                }
            }
            // stomp lands on tick 18
            case ANIM_RIGHT_STOMP, ANIM_LEFT_STOMP -> {
                if (t == 18) {
                    // The stomp hurts within 0.3 + 2 + 5 = 7.3 blocks of a point 1.2 ahead and 2.2
                    // to the side, for 10 damage, and spares kaiju.
                    stompEffect(player, s, s.anim == ANIM_LEFT_STOMP, 2F, 5F, 1.2F, 10F);
                    shake(player, s, 4F);
                }
            }
            // bite lands on tick 10
            case ANIM_BITE -> {
                if (t == 10) {
                    // The bite point is higher and less far forward than the scratch, with a 7.5
                    // hurt radius and 4-block clearing.
                    final Vec3 grabFrom = new Vec3(0, 7, 5)
                            .m_82524_(-TremorzillaBodyYaw.advance(player, s.firing) * 0.017453292F)
                            .m_82549_(player.m_20182_());
                    hurtEntitiesAround(player, s, grabFrom, 7.5F, 10F, 2F, false, true, true);
                    breakBlocksAround(player, grabFrom, 4F, false, false, 0.6F);
                }
            }
            // tail segments hit from tick 10 until tick 25
            case ANIM_RIGHT_TAIL, ANIM_LEFT_TAIL -> {
                // On each tick in the window, every known segment centre hurts and clears blocks;
                // segments with no centre yet are skipped.
                if (t >= 10 && t < 25) {
                    // Hurt radii and block-clearing radii per segment, from base to tip.
                    final float[] sizes = {4F, 4F, 4F, 3F, 3F};
                    final float[] heights = {2F, 2F, 2F, 1F, 1F};
                    for (int i = 0; i < TAIL_PARTS; i++) {
                        final Vec3 pc = s.partCenters[i];
                        if (pc == null) continue;
                        hurtEntitiesAround(player, s, pc, sizes[i], 10F, 2F, false, true, true);
                        breakBlocksAround(player, pc, heights[i], false, false, 0.6F);
                    }
                }
            }
            // ROAR_1 shakes t>10, ROAR_2 t>15
            case ANIM_ROAR_1, ANIM_ROAR_2 -> {
                final int shakeStart = s.anim == ANIM_ROAR_1 ? 10 : 15;
                // Shaking and scaring run until tick 49 of the 60-tick roar.
                if (t > shakeStart && t < 50) {
                    shake(player, s, 8F);
                    scareMobs(player, s);
                }
            }
            // speak: idle sound on tick 5
            case ANIM_SPEAK -> {
                if (t == 5) {
                    player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                            ACSoundRegistry.TREMORZILLA_IDLE.get(), SoundSource.HOSTILE,
                            1F, player.m_6100_());
                }
            }
            default -> {}
        }
        // Runs after the hit checks so the final tick's effects still apply; a bite, for example,
        // ends when t reaches 25.
        if (t >= animLength(s.anim)) {
            s.anim = ANIM_NONE;
            s.animTicks = 0;
            s.landedThisAnim = false;
        }
    }

    private static void stompEffect(ServerPlayer player, State s, boolean left, float legSize, float offset, float range, float damage) {
        // Local X is ±2.2 for the chosen leg and Z is the forward range, rotated by body yaw; the
        // hit radius is 0.3 + legSize + offset.
        final float size = 0.3F + legSize;
        // leg offset in local space: X sideways, Z forward
        final Vec3 hitPos = player.m_20182_().m_82549_(new Vec3(left ? 2.2F : -2.2F, 0F, range)
                .m_82524_(-TremorzillaBodyYaw.advance(player, s.firing) * 0.017453292F));
        hurtEntitiesAround(player, s, hitPos, size + offset, damage, 0.5F, false, false, false);
    }

    // ---- AoE helpers ----

    private static boolean hurtEntitiesAround(ServerPlayer player, State s, Vec3 center, float size, float damage, float knock, boolean irradiate, boolean hurtsOtherKaiju, boolean ySizing) {
        // Candidates come from a cube of half-size size, then a sphere test trims them; with
        // ySizing the target's own y is used, so only horizontal distance counts. Returns true
        // when at least one damage call succeeded.
        final AABB aabb = new AABB(center.m_82520_(-size, -size, -size), center.m_82520_(size, size, size));
        boolean hadEffect = false;
        // Beam hits use the beam damage type; all other hits use the source built from the player.
        final DamageSource source = irradiate
                ? ACDamageTypes.causeTremorzillaBeamDamage(player.m_9236_().m_9598_(), player)
                : player.m_269291_().m_269075_(player);
        for (LivingEntity e : player.m_9236_().m_6443_(LivingEntity.class, aabb, EntitySelector.f_20406_)) {
            // Skips the player, allies according to m_7307_, entities matched by m_20365_, and any
            // entity whose m_20202_ is the player.
            if (e.m_7306_(player) || player.m_7307_(e) || e.m_20365_(player)) continue;
            if (e.m_20202_() == player) continue;
            if (e.m_20275_(center.f_82479_, ySizing ? e.m_20186_() : center.f_82480_, center.f_82481_) > size * size) continue;
            if (irradiate && !canEntityBeHurtByBeam(player, e, center)) continue;
            // other kaiju are spared unless requested
            if (!hurtsOtherKaiju && e instanceof KaijuMob) continue;
            if (e.m_6469_(source, damage)) {
                hadEffect = true;
                // The ratio is player minus target, which knockbackTarget subtracts, pushing the
                // target away; kaiju pass false, so the attribute scaling applies to them.
                knockbackTarget(e, knock, player.m_20185_() - e.m_20185_(), player.m_20189_() - e.m_20189_(), !(e instanceof KaijuMob));
                if (irradiate) {
                    // An Enemy at or below 0 health right after a beam hit counts toward the beam
                    // advancement.
                    if (e.m_21223_() <= 0F && e instanceof Enemy) {
                        s.killCountFromBeam++;
                    }
                    // 5 * 20 * 60 = 6000 ticks of IRRADIATED at amplifier 2.
                    e.m_7292_(new MobEffectInstance(ACEffectRegistry.IRRADIATED.get(), 5 * 20 * 60, 2));
                }
            }
        }
        return hadEffect;
    }

    private static boolean canEntityBeHurtByBeam(ServerPlayer player, LivingEntity target, Vec3 center) {
        // Clips from the beam sample point to the target's mid-height against block colliders
        // only, ignoring fluids; any block hit shields the target.
        final ClipContext context = new ClipContext(center, target.m_20182_().m_82520_(0, target.m_20206_() * 0.5D, 0),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player);
        final HitResult hitResult = player.m_9236_().m_45547_(context);
        return hitResult.m_6662_() == HitResult.Type.MISS;
    }

    private static void knockbackTarget(Entity target, double power, double ratioX, double ratioZ, boolean knockbackResist) {
        if (!(target instanceof LivingEntity living)) return;
        // Forge's knockback event may cancel the push or rewrite its strength and direction before
        // they are used.
        final LivingKnockBackEvent event = ForgeHooks.onLivingKnockBack(living, (float) power, ratioX, ratioZ);
        if (event.isCanceled()) return;
        power = event.getStrength();
        ratioX = event.getRatioX();
        ratioZ = event.getRatioZ();
        // When knockbackResist is false, strength is scaled by 1 minus the attribute value;
        // nothing happens if that leaves it at or below 0.
        if (!knockbackResist) power *= 1.0D - living.m_21133_(Attributes.f_22278_);
        if (power <= 0.0D) return;
        target.f_19812_ = true;
        final Vec3 deltam = target.m_20184_();
        final Vec3 push = (new Vec3(ratioX, 0.0D, ratioZ)).m_82541_().m_82490_(power);
        // Halves the horizontal velocity, then subtracts the normalized direction times power.
        // Vertical velocity changes only when m_20096_ is true and is capped at 0.4: power 2 gives
        // min(0.4, vy/2 + 2) = 0.4.
        target.m_20334_(deltam.f_82479_ / 2D - push.f_82479_, (target.m_20096_() ? Math.min(0.4D, deltam.f_82480_ / 2.0D + power) : deltam.f_82480_), deltam.f_82481_ / 2D - push.f_82481_);
    }

    private static boolean breakBlocksAround(ServerPlayer player, Vec3 center, float tossStrength, boolean scaleWidth, boolean destructive, float dropChance) {
        final Level level = player.m_9236_();
        // Nothing happens when the mob-griefing event denies it or f_46443_ is set.
        if (!ForgeEventFactory.getMobGriefingEvent(level, player) || level.f_46443_) return false;
        boolean hadEffect = false;
        for (BlockPos pos : BlockPos.m_121976_(Mth.m_14107_(center.f_82479_ - tossStrength), Mth.m_14107_(center.f_82480_ - tossStrength),
                Mth.m_14107_(center.f_82481_ - tossStrength), Mth.m_14107_(center.f_82479_ + tossStrength),
                Mth.m_14107_(center.f_82480_ + tossStrength), Mth.m_14107_(center.f_82481_ + tossStrength))) {
            final BlockState state = level.m_8055_(pos);
            final boolean nukeBlock = state.m_60713_(ACBlockRegistry.NUCLEAR_BOMB.get());
            // Inside the cube of half-size tossStrength, a block is cleared when it lies within
            // the sphere of that radius (or anywhere in the cube with scaleWidth). NUKE_PROOF
            // blocks, states failing m_280555_, and blocks with m_7325_ above 15 are skipped,
            // except that nuclear bombs ignore the m_7325_ limit.
            if ((!state.m_204336_(ACTagRegistry.NUKE_PROOF) && state.m_280555_()
                    && (state.m_60734_().m_7325_() <= 15F || nukeBlock)
                    && (scaleWidth || pos.m_203198_(center.f_82479_, center.f_82480_, center.f_82481_) < tossStrength * tossStrength))) {
                // With probability dropChance the block is destroyed with drops, otherwise it is
                // replaced silently; a nuclear bomb block never drops.
                if (player.m_217043_().m_188501_() <= dropChance && !nukeBlock) {
                    level.m_46961_(pos, true);
                } else {
                    level.m_46597_(pos, Blocks.f_50016_.m_49966_());
                }
                // In destructive mode a removed bomb block becomes a NuclearBombEntity centred on
                // that block with time 300.
                if (destructive && nukeBlock) {
                    final NuclearBombEntity nuke = ACEntityRegistry.NUCLEAR_BOMB.get().m_20615_(level);
                    if (nuke != null) {
                        nuke.m_6034_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5);
                        nuke.setTime(300);
                        level.m_7967_(nuke);
                    }
                }
                hadEffect = true;
            }
        }
        return hadEffect;
    }

    private static boolean breakBlocksInBoundingBox(ServerPlayer player, float chance) {
        final Level level = player.m_9236_();
        if (!ForgeEventFactory.getMobGriefingEvent(level, player) || level.f_46443_) return false;
        boolean hadEffect = false;
        // Covers the player's box grown by 2 on each side, skipping its bottom layer. A block
        // qualifies when it fails m_60795_, is not NUKE_PROOF, has m_7325_ at most 15, and is
        // either in tag f_13035_ or above the player's m_146904_.
        AABB entityBox = player.m_20191_().m_82400_(2.0);
        // start one block above the bottom of the box
        for (BlockPos pos : BlockPos.m_121976_(Mth.m_14107_(entityBox.f_82288_),
                Mth.m_14107_(entityBox.f_82289_ + 1), Mth.m_14107_(entityBox.f_82290_),
                Mth.m_14107_(entityBox.f_82291_), Mth.m_14107_(entityBox.f_82292_), Mth.m_14107_(entityBox.f_82293_))) {
            final BlockState state = level.m_8055_(pos);
            if (!state.m_60795_() && !state.m_204336_(ACTagRegistry.NUKE_PROOF)
                    && (state.m_204336_(BlockTags.f_13035_) || pos.m_123342_() > player.m_146904_())
                    && state.m_60734_().m_7325_() <= 15F) {
                // Blocks whose m_60812_ shape reports m_83281_ are left alone, except f_50033_.
                if (!state.m_60713_(Blocks.f_50033_) && state.m_60812_(level, pos).m_83281_()) continue;
                // chance is the drop probability, 0.1 when called from tick.
                if (player.m_217043_().m_188501_() <= chance) {
                    level.m_46961_(pos, true);
                } else {
                    level.m_46597_(pos, Blocks.f_50016_.m_49966_());
                }
                hadEffect = true;
            }
        }
        return hadEffect;
    }

    /**
     * The refresh happens only when more than 5 ticks have passed, so at most once every 6 ticks.
     */
    private static final int CAN_SEE_SCARE_CHANCE_TIME_MIN = 5;

    private static void scareMobs(ServerPlayer player, State s) {
        if (player.f_19797_ - s.lastScareTimestamp > CAN_SEE_SCARE_CHANCE_TIME_MIN) {
            s.lastScareTimestamp = player.f_19797_;
        }
        // Affects PathfinderMob entities within 64 blocks horizontally and 20 vertically, except
        // tagged resistors, allies, and tamables with m_21825_. Both targets are cleared, and mobs
        // with m_20096_ keep 70% of their horizontal velocity plus a jitter of up to 0.05 each
        // way.
        for (LivingEntity e : player.m_9236_().m_45976_(LivingEntity.class,
                player.m_20191_().m_82377_(64D, 20D, 64D))) {
            if (e.m_6095_().m_204039_(ACTagRegistry.RESISTS_TREMORSAURUS_ROAR)) continue;
            if (player.m_7307_(e) || e == player) continue;
            if (!(e instanceof PathfinderMob mob)) continue;
            if (mob instanceof TamableAnimal tame && tame.m_21825_()) continue;
            mob.m_6710_(null);
            mob.m_6703_(null);
            if (mob.m_20096_()) {
                final Vec3 randomJump = new Vec3(
                        player.m_217043_().m_188501_() - 0.5F, 0D,
                        player.m_217043_().m_188501_() - 0.5F).m_82490_(0.1F);
                mob.m_20256_(mob.m_20184_()
                        .m_82542_(0.7F, 1.0D, 0.7F)
                        .m_82549_(randomJump));
            }
            // On refresh ticks each scared mob's navigation gets m_26573_, so the flee destination
            // below can be chosen again.
            if (s.lastScareTimestamp == player.f_19797_) {
                mob.m_21573_().m_26573_();
            }
            // A flee point from LandRandomPos, with ranges 30 and 7 relative to the player
            // position, is requested at speed 2 only when m_26571_ is true.
            if (mob.m_21573_().m_26571_()) {
                final Vec3 runTo = LandRandomPos.m_148521_(mob, 30, 7, player.m_20182_());
                if (runTo != null) {
                    mob.m_21573_().m_26519_(runTo.f_82479_, runTo.f_82480_, runTo.f_82481_, 2D);
                }
            }
        }
    }

    // ---- beam machine ----

    private static void tickBeamMachine(ServerPlayer player, State s) {
        // Firing, windup and idle are exclusive branches; charge regeneration at the end runs in
        // every non-firing case.
        if (s.firing) {
            s.beamTime++;
            // beamTime is incremented first, so targeting and damage run for beamTime 1 to 200 and
            // the 201st tick stops the beam.
            if (s.beamTime > RIDDEN_BEAM_TIME) {
                stopFiring(player, s);
            } else {
                tickBeamTargeting(player, s);
                // Charge is pinned at full while firing, so powered stays true until stopFiring
                // zeroes it.
                s.charge = MAX_CHARGE;
                tickBreath(player, s);
            }
        } else if (s.windingUp && s.charge >= MAX_CHARGE) {
            final float OPEN_MOUTH = 0.95F;
            // fire once the spikes are down and the prepare animation has run past tick 15;
            // the initial target is 10 blocks ahead along the body yaw
            if (s.anim == ANIM_PREPARE_BREATH && s.spikesDown >= OPEN_MOUTH && s.animTicks > 15) {
                s.beamServerTarget = getBeamShootFrom(player)
                        .m_82549_(new Vec3(0, 0, 10).m_82524_((float) Math.toRadians(-TremorzillaBodyYaw.advance(player, true))));
                s.firing = true;
                s.windingUp = false;
                s.beamTime = 0;
                s.maxBeamBreakLength = 100F;
            }
            // start the prepare animation once the spikes are down
            if (s.spikesDown >= OPEN_MOUTH && s.anim == ANIM_NONE) {
                startAnim(player, s, ANIM_PREPARE_BREATH);
                player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                        ACSoundRegistry.TREMORZILLA_BEAM_START.get(), SoundSource.HOSTILE,
                        8F, 1F);
            }

            // Spikes rise 0.005 per tick, capped at 1; from 0, the prepare starts after 190 ticks.
            s.spikesDown = Math.min(s.spikesDown + 0.005F, 1F);
            final float lastSpikes = TremorzillaEntity.calculateSpikesDownAmount(s.spikesDown, 6F);
            // True when lastSpikes sits within 0.005 above a whole number, meaning it just crossed
            // one. With the 19-tick cooldown and the cap of 5, the charge sounds play in steps,
            // and a step above 4 uses the complete sound.
            if (Math.floor(lastSpikes - 0.005F) != Math.floor(lastSpikes)
                    && s.chargeSoundCooldown <= 0 && lastSpikes <= 5F) {
                // pitch rises from 0.7 to 1.4 as the spikes go down
                final float pitch = 0.7F + s.spikesDown * 0.7F;
                player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                        lastSpikes > 4F ? ACSoundRegistry.TREMORZILLA_CHARGE_COMPLETE.get() : ACSoundRegistry.TREMORZILLA_CHARGE_NORMAL.get(),
                        SoundSource.HOSTILE, 8F, pitch);
                s.chargeSoundCooldown = 19;
            }
        } else {
            // Outside windup and firing, spikes drain at 0.05 per tick, taking 20 ticks from full.
            s.spikesDown = Math.max(s.spikesDown - 0.05F, 0F);
        }

        // charge regenerates only while not firing
        if (s.charge < MAX_CHARGE && !s.firing) {
            s.charge++;
            // persist every 20 points and when full
            if (s.charge % 20 == 0 || s.charge == MAX_CHARGE) {
                // Persisting every 20 points means at most 19 points go unsaved; 740 is written,
                // 741 is not.
                persistCharge(player, s.charge);
            }
        }
    }

    private static void stopFiring(ServerPlayer player, State s) {
        // Ends the beam and empties the charge both in memory and in persisted data, so a relog
        // cannot restore a full meter. The advancement fires only for more than 20 kills, then the
        // count resets.
        s.firing = false;
        s.beamTime = 0;
        s.beamServerTarget = null;
        s.beamEnd = null;
        s.charge = 0;
        persistCharge(player, 0);
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                ACSoundRegistry.TREMORZILLA_BEAM_END.get(), SoundSource.HOSTILE,
                8F, 1F);
        if (s.killCountFromBeam > 20) {
            ACAdvancementTriggerRegistry.TREMORZILLA_KILL_BEAM.triggerForEntity(player);
        }
        s.killCountFromBeam = 0;
    }

    /** Moves the beam target a fifth of the way toward the aimer's view point each tick. */
    private static void tickBeamTargeting(ServerPlayer player, State s) {
        // With no previous target, the lerp starts at the player's position.
        final Vec3 beamClient = s.beamServerTarget == null ? player.m_20182_() : s.beamServerTarget;
        final Vec3 shootFrom = getBeamShootFrom(player);
        // When m_146895_ is a ServerPlayer, that player's view steers the beam; otherwise the
        // morphed player's own view does.
        final Player rider = player.m_146895_() instanceof ServerPlayer rp ? rp : player;
        // point 100 blocks along the aimer's view
        final Vec3 view = rider.m_20252_(1F).m_82490_(100.0D);
        final Vec3 tick = shootFrom.m_82549_(view);
        final Vec3 ray = tick.m_82546_(beamClient);
        // Moves 20% of the remaining gap each tick, so after 10 ticks of steady aim about 89% (1 -
        // 0.8^10) of the gap is closed.
        s.beamServerTarget = beamClient.m_82549_(ray.m_82490_(0.2F));
        // beamEnd not cached; tickBreath recomputes block-hit per tick
    }

    /** World-space muzzle point, 7.5 blocks above the player. */
    private static Vec3 getBeamShootFrom(ServerPlayer player) {
        return player.m_20182_().m_82520_(0D, 7.5D, 0D);
    }

    private static void tickBreath(ServerPlayer player, State s) {
        // recompute hit each tick because lerped aim moves every tick
        if (s.beamServerTarget != null) {
            final Vec3 shootFrom = getBeamShootFrom(player);
            // Extends the direction toward the target to a fixed 100 blocks, so the hit test
            // reaches the same distance however close the lerped point is.
            final Vec3 offsettedFacePosition = shootFrom.m_82549_(s.beamServerTarget.m_82546_(shootFrom).m_82541_().m_82490_(100F));
            final ClipContext context = new ClipContext(shootFrom, offsettedFacePosition, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player);
            final HitResult hit = player.m_9236_().m_45547_(context);
            // The block hit location, or the far endpoint on a miss, becomes beamEnd for damage
            // and for sync.
            s.beamEnd = hit.m_82450_();
        }
        final Vec3 endBeamPos = s.beamEnd;

        boolean hadEffect = false;
        float maxBeamBreak = 10F;
        // Damage and breaking run only on every third firing tick.
        if (endBeamPos != null && (s.beamTime % 3) == 0) {
            final Vec3 startBeamPos = getBeamShootFrom(player);
            Vec3 beamPos = startBeamPos;
            final Vec3 viewVec = endBeamPos.m_82546_(beamPos).m_82541_();
            final float beamWidth = 5F;
            final boolean canDestroyBlocks = AlexsCaves.COMMON_CONFIG.devastatingTremorzillaBeam.get();
            // Samples step 7.5 blocks along the beam while the counter, advancing 5 per sample,
            // stays below maxBeamBreakLength; at 100 that is 20 samples reaching 150 blocks.
            for (float i = 1F; i < s.maxBeamBreakLength; i += beamWidth) {
                beamPos = beamPos.m_82549_(viewVec.m_82490_(beamWidth * 1.5F));
                // Blocks are broken only up to and including the first sample that breaks
                // something; later samples still hurt entities.
                if (!hadEffect) {
                    hadEffect = breakBlocksAround(player, beamPos,
                            canDestroyBlocks ? beamWidth : beamWidth * 0.75F, false, true, 0.08F);
                    maxBeamBreak = (float) beamPos.m_82554_(startBeamPos);
                }
                hurtEntitiesAround(player, s, beamPos, beamWidth + 1F, 20F, 1F, true, true, false);
            }
            hurtEntitiesAround(player, s, endBeamPos, 6F, 20F, 1F, true, true, false);
            // With the devastating config, the end point also clears a 4-block sphere every sixth
            // tick.
            if (canDestroyBlocks && (s.beamTime % 6) == 0) {
                breakBlocksAround(player, endBeamPos, 4F, false, true, 0.08F);
            }
        }
        if (hadEffect) {
            // Shrinks the sampling length by 5 per breaking pass, but not below the distance of
            // the first breaking sample; a break at sample 2 (15 blocks) turns 100 into 95.
            s.maxBeamBreakLength = Math.max(maxBeamBreak, s.maxBeamBreakLength - 5F);
        }
    }

    // ---- walk effects ----

    private static void tickWalkStomps(ServerPlayer player, State s) {
        // Runs only while m_20096_ holds, m_20072_ does not, gait exceeds 0.1 and m_6084_ holds.
        if (player.m_20096_() && !player.m_20072_() && s.walkAnimSpeed > 0.1F && player.m_6084_()) {
            // The phase advances by walkAnimSpeed per tick, and a full step cycle is 2π/0.25,
            // about 25 phase units; the two cosines mark the sound and the damage at slightly
            // different phase offsets.
            final float soundCos = (float) Math.cos(s.walkAnimPos * 0.25F - 1.5F);
            final float cos = (float) Math.cos(s.walkAnimPos * 0.25F - 1.0F);
            final float sin = (float) Math.sin(s.walkAnimPos * 0.25F - 1.0F);
            // Fires near each zero of soundCos. The shake check keeps the sound from repeating
            // while the phase stays in this window, because a shake of 2 needs four ticks to decay
            // to 0.3 or below.
            if (Math.abs(soundCos) < 0.2F) {
                if (s.screenShake <= 0.3F) {
                    player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                            ACSoundRegistry.TREMORZILLA_STOMP.get(), SoundSource.HOSTILE,
                            6F, 0.7F);
                }
                shake(player, s, 2F);
            }
            // no stomp damage while ridden
            if (s.walkAnimSpeed > 0.5F && Math.abs(cos) < 0.1F && !TremorzillaRiding.isRidden(player)) {
                // The side follows the sign of sin; the stomp hurts within 0.3 + 1 + 1.3 = 2.6
                // blocks for 2 damage, reaching 0.4 + walkAnimSpeed forward.
                stompEffect(player, s, sin > 0F, 1F, 1.3F, 0.4F + s.walkAnimSpeed, 2F);
            }
        }
    }

    private static void shake(ServerPlayer player, State s, float amount) {
        // Keeps the larger of the current and new shake, so a weak footstep never cuts a roar's
        // shake short.
        s.screenShake = Math.max(s.screenShake, amount);
        // forward to the shaker entity so nearby clients feel it
        if (player.m_9236_() instanceof ServerLevel sl
                && sl.m_6815_(s.shakerId) instanceof MorphShakerEntity shaker) {
            shaker.shake(amount);
        }
    }

    // ---- tail chain + proxies ----

    private static void tickTailChain(ServerPlayer player, State s) {
        // During a whip the yaw comes from whipBodyYaw's swing rather than from the real body yaw.
        final float bodyYaw = whipBodyYaw(TremorzillaBodyYaw.advance(player, s.firing), s);
        final boolean whipping = s.anim == ANIM_LEFT_TAIL || s.anim == ANIM_RIGHT_TAIL;
        // server advances with the shared chain, then proxies follow its centres
        final Vec3[] centers = TremorzillaTailChain.step(
                player, s.tailRotors, whipping, s.animTicks, bodyYaw, s.lastYawBeforeWhip);
        // Copied into State's own array, which partCenter and the tail hits in tickAnim read.
        System.arraycopy(centers, 0, s.partCenters, 0, TAIL_PARTS);
        if (player.m_9236_() instanceof ServerLevel sl) {
            for (int i = 0; i < TAIL_PARTS; i++) {
                if (sl.m_6815_(s.partIds[i]) instanceof MorphTremorzillaPartEntity part) {
                    // Proxies whose id no longer resolves are skipped here; ensureProxies respawns
                    // them later in the same tick.
                    part.setPosCenteredY(s.partCenters[i]);
                }
            }
        }
    }

    /**
     * Returns the body yaw used for the tail: during a tail whip it swings via
     * {@link TremorzillaBodyYaw#whipYaw}, otherwise it follows the real yaw.
     */
    private static float whipBodyYaw(float realBodyYaw, State s) {
        final boolean leftTail = s.anim == ANIM_LEFT_TAIL;
        final boolean rightTail = s.anim == ANIM_RIGHT_TAIL;
        if (!leftTail && !rightTail) {
            // Tracks the real yaw on every tick without a whip, so a whip always starts from the
            // latest body yaw.
            s.lastYawBeforeWhip = realBodyYaw;
            s.whipYaw = realBodyYaw;
            return realBodyYaw;
        }
        // Each whip tick feeds the previous whipYaw back in, so the swing builds tick by tick from
        // lastYawBeforeWhip.
        s.whipYaw = TremorzillaBodyYaw.whipYaw(s.whipYaw, s.lastYawBeforeWhip, rightTail, s.animTicks);
        return s.whipYaw;
    }

    /** Respawns the five tail part proxies and the shaker when they are missing. */
    private static void ensureProxies(ServerPlayer player, State s) {
        if (!(player.m_9236_() instanceof ServerLevel sl)) return;
        for (int i = 0; i < TAIL_PARTS; i++) {
            // A proxy is kept only if its id resolves to a MorphTremorzillaPartEntity for which
            // m_6084_ holds; otherwise a new one is created.
            if (s.partIds[i] != -1 && sl.m_6815_(s.partIds[i]) instanceof MorphTremorzillaPartEntity live
                    && live.m_6084_()) continue;
            // If creation fails the method returns, leaving the remaining parts and the shaker
            // until the next tick.
            final MorphTremorzillaPartEntity part = MorphEntities.TREMORZILLA_PART.get().m_20615_(sl);
            if (part == null) return; // retry next tick
            part.setOwner(player);
            part.setPartIndex(i);
            final Vec3 pc = s.partCenters[i];
            // Before the first chain step fills the centres, the part is placed at the player
            // position.
            if (pc == null) part.m_146884_(player.m_20182_());
            else part.setPosCenteredY(pc);
            sl.m_7967_(part);
            s.partIds[i] = part.m_19879_();
        }
        // Same liveness test for the shaker; if creation fails, the old id stays and the next tick
        // tries again.
        if (s.shakerId == -1 || !(sl.m_6815_(s.shakerId) instanceof MorphShakerEntity m) || !m.m_6084_()) {
            final MorphShakerEntity shaker = MorphEntities.SHAKER.get().m_20615_(sl);
            if (shaker != null) {
                shaker.setOwner(player);
                shaker.m_146884_(player.m_20182_());
                sl.m_7967_(shaker);
                s.shakerId = shaker.m_19879_();
            }
        }
    }

    // ---- state replication ----

    /**
     * Sends the state to the player and tracking clients when it changed,
     * on every tick while firing, and whenever {@code animPulse} is non-zero.
     */
    private static void sync(ServerPlayer player, State s) {
        sync(player, s, ANIM_NONE);
    }

    private static void sync(ServerPlayer player, State s, int animPulse) {
        final boolean powered = s.charge >= MAX_CHARGE;
        // Skips only when there is no pulse, firing, spikes and powered all match the last sent
        // values, and the beam is off; while firing it sends every tick, because beamEnd moves.
        if (animPulse == ANIM_NONE && s.firing == s.syncedFiring && s.spikesDown == s.syncedSpikes
                && powered == s.syncedPowered && !s.firing) {
            return;
        }
        // Records what was sent for the next comparison. Spikes compare exactly, so any windup or
        // drain tick sends.
        s.syncedFiring = s.firing;
        s.syncedSpikes = s.spikesDown;
        s.syncedPowered = powered;
        MorphNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new TremorzillaStateMessage(player.m_20148_(), animPulse, s.firing,
                        s.spikesDown, powered, s.beamEnd));
    }

    /** Sends the current state of {@code about} to one viewer, without an animation pulse. */
    public static void syncTo(ServerPlayer viewer, ServerPlayer about) {
        // Reads without creating, so nothing is sent about a player who has no State.
        final State s = STATES.get(about.m_20148_());
        if (s == null) return;
        MorphNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> viewer),
                new TremorzillaStateMessage(about.m_20148_(), ANIM_NONE, s.firing,
                        s.spikesDown, s.charge >= MAX_CHARGE, s.beamEnd));
    }

    // ---- lifecycle ----

    public static void clear(ServerPlayer player) {
        // Unlike clearTransient, this also removes the persisted charge, so the next State starts
        // at MAX_CHARGE.
        clearTransient(player);
        final CompoundTag root = player.getPersistentData();
        final CompoundTag persisted = root.m_128469_("PlayerPersisted");
        persisted.m_128473_(CHARGE_KEY);
        root.m_128365_("PlayerPersisted", persisted);
    }

    public static void clearTransient(ServerPlayer player) {
        // After removal, the next state() call builds a fresh State from the persisted charge.
        final State s = STATES.remove(player.m_20148_());
        TremorzillaBodyYaw.clear(player.m_20148_());
        // Clients are told to reset only if the last message showed firing or spikes above 0; the
        // reset carries zero spikes and no beam end.
        if (s != null && (s.syncedFiring || s.syncedSpikes > 0F)) {
            MorphNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                    new TremorzillaStateMessage(player.m_20148_(), ANIM_NONE, false, 0F,
                            s.charge >= MAX_CHARGE, null));
        }
    }

    public static void clear(UUID player) {
        // Drops the in-memory state by UUID alone, sending no client message and leaving the
        // persisted charge untouched.
        STATES.remove(player);
        TremorzillaBodyYaw.clear(player);
    }
}
