/*
 * Runs the server side of the forsaken morph's attacks: slash, bite, ground smash, grab, sonic
 * blast, sonic screech and a charged leap. Each request method checks the player, records an
 * Ability in the ACTIVE map, may start a cooldown, sends an animation message to clients and plays
 * a sound. Damage does not happen at request time. tick must be called once per server tick for
 * each player; it advances the active ability by elapsed ticks, deals damage inside fixed tick
 * windows and removes the ability once its animation length has passed. All state lives in three
 * static concurrent maps keyed by player UUID (active ability, cooldown end times, leap state),
 * and clear empties all three for a player.
 */
package com.talmetix.acmorph.server;

import com.github.alexmodguy.alexscaves.server.misc.ACDamageTypes;
import com.github.alexmodguy.alexscaves.server.misc.ACSoundRegistry;
import com.github.alexmodguy.alexscaves.server.misc.ACTagRegistry;
import com.talmetix.acmorph.MorphQuery;
import com.talmetix.acmorph.network.AbilityAnimationMessage;
import com.talmetix.acmorph.network.BiteAnimationMessage;
import com.talmetix.acmorph.network.GroundSmashAnimationMessage;
import com.talmetix.acmorph.network.LeapChargeMessage;
import com.talmetix.acmorph.network.MorphNetwork;
import com.talmetix.acmorph.network.SlashAnimationMessage;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

/**
 * Server-side ability logic for forsaken morphs: slash, bite, ground smash,
 * grab, sonic blast, sonic screech and leap.
 */
public final class MorphAbilities {

    /**
     * Only static members are used; all per-player state lives in the maps at the end of the
     * class.
     */
    private MorphAbilities() {}

    /**
     * Selects the per-tick branch in tick and keys each player's cooldown map.
     */
    private enum Type { SLASH, BITE, GROUND_SMASH, GRAB, SONIC_BLAST, SONIC_SCREECH, LEAP }

    /**
     * True only while the current game time is below the stored end time; a player with no map, or
     * no entry for this type, is free. Example: a cooldown started at game time 1000 stores 1060,
     * so the ability is blocked at 1059 and free again at 1060.
     */
    private static boolean onCooldown(ServerPlayer player, Type type) {
        Map<Type, Long> map = COOLDOWNS.get(player.m_20148_());
        if (map == null) {
            return false;
        }
        Long until = map.get(type);
        return until != null && player.m_9236_().m_46467_() < until;
    }

    /**
     * Creates the player's inner map on first use and overwrites any earlier end time for the same
     * type.
     */
    private static void startCooldown(ServerPlayer player, Type type) {
        COOLDOWNS.computeIfAbsent(player.m_20148_(), k -> new ConcurrentHashMap<>())
                .put(type, player.m_9236_().m_46467_() + ABILITY_COOLDOWN_TICKS);
    }

    // ---- leap --------------------------------------------------

    /** True while the forsaken is in a leap (from launch until landing). */
    private static boolean isLeaping(ServerPlayer player) {
        // A leap is marked only in requestLeap and unmarked by updateLeaping or clear, so this
        // blocks every other request for the whole flight.
        return LEAPING.containsKey(player.m_20148_());
    }

    /**
     * Two-phase landing check: state[0] is the launch game time and state[1] becomes 1 once the
     * player is off the ground. Landing ends the leap only after that flag is set, so the launch
     * tick, when the player can still count as grounded, does not end the leap at once.
     */
    private static void updateLeaping(ServerPlayer player) {
        long[] state = LEAPING.get(player.m_20148_());
        if (state == null) {
            return;
        }
        // Time limit: more than 120 ticks after launch the leap ends even without a landing;
        // launched at 500, it is cleared on the first check at 621.
        if (player.m_9236_().m_46467_() - state[0] > LEAP_MAX_AIR_TICKS) {
            LEAPING.remove(player.m_20148_());
            return;
        }
        if (!player.m_20096_()) {
            state[1] = 1;
        } else if (state[1] == 1) {
            LEAPING.remove(player.m_20148_());
        }
    }

    // ---- requests ----------------------------------------------

    private static final class Ability {
        final Type type;
        final boolean left;
        /**
         * Player tick count when the ability started; tick subtracts it to get the animation tick
         * t.
         */
        final int startTick;
        /** Entity id grabbed by a grab; -1 for other abilities. */
        final int heldId;
        /**
         * Entity ids already damaged by this ability. An id is added only when the damage call
         * succeeds, so a slash, bite or grab bite hurts each target at most once per ability.
         */
        final Set<Integer> hitTargets = new HashSet<>();

        Ability(Type type, boolean left, int startTick) {
            // -1 marks that no entity is held.
            this(type, left, startTick, -1);
        }

        Ability(Type type, boolean left, int startTick, int heldId) {
            this.type = type;
            this.left = left;
            this.startTick = startTick;
            this.heldId = heldId;
        }
    }

    /** Starts a slash with a randomly chosen arm. */
    public static void requestSlash(ServerPlayer player) {
        // Slash has no cooldown; it is refused only for a non-forsaken player, while another
        // ability is active, or during a leap.
        if (!MorphManager.isForsaken(player) || ACTIVE.containsKey(player.m_20148_()) || isLeaping(player)) {
            return;
        }
        // The random arm later sets the knockback side in dealDamage: left pushes at +90 degrees
        // from the player's yaw, right at -90.
        boolean left = player.m_217043_().m_188499_();
        ACTIVE.put(player.m_20148_(), new Ability(Type.SLASH, left, player.f_19797_));
        // TRACKING_ENTITY_AND_SELF reaches every client tracking the player, plus the player's own
        // client.
        MorphNetwork.CHANNEL.send(
                PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new SlashAnimationMessage(player.m_20148_(), left));
    }

    /** Starts a bite and puts it on cooldown. */
    public static void requestBite(ServerPlayer player) {
        if (!MorphManager.isForsaken(player) || ACTIVE.containsKey(player.m_20148_()) || onCooldown(player, Type.BITE) || isLeaping(player)) {
            return;
        }
        // The cooldown starts at request time, not when the animation ends, so the 60-tick timer
        // runs alongside the 15-tick bite.
        startCooldown(player, Type.BITE);
        ACTIVE.put(player.m_20148_(), new Ability(Type.BITE, false, player.f_19797_));
        MorphNetwork.CHANNEL.send(
                PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new BiteAnimationMessage(player.m_20148_()));
        // The difference of two random floats in [0,1) lies in (-1,1), so the pitch falls in (0.8,
        // 1.2) around 1.0.
        float pitch = (player.m_217043_().m_188501_() - player.m_217043_().m_188501_()) * 0.2F + 1.0F;
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                ACSoundRegistry.FORSAKEN_BITE.get(), SoundSource.HOSTILE, FORSAKEN_VOLUME, pitch);
    }

    /**
     * Damage comes later from tick, on animation ticks 10 to 15; the request only starts the
     * cooldown, records the ability and sends the animation.
     */
    public static void requestGroundSmash(ServerPlayer player) {
        if (!MorphManager.isForsaken(player) || ACTIVE.containsKey(player.m_20148_()) || onCooldown(player, Type.GROUND_SMASH) || isLeaping(player)) {
            return;
        }
        startCooldown(player, Type.GROUND_SMASH);
        ACTIVE.put(player.m_20148_(), new Ability(Type.GROUND_SMASH, false, player.f_19797_));
        MorphNetwork.CHANNEL.send(
                PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new GroundSmashAnimationMessage(player.m_20148_()));
    }

    /** Client ability keys: 0 = grab, 1 = sonic blast, 2 = sonic screech. */
    public static void requestAbility(ServerPlayer player, int code) {
        // Any code other than 0, 1 or 2 is ignored.
        switch (code) {
            case REQ_GRAB -> requestGrab(player);
            case REQ_SONIC_BLAST -> requestSonicBlast(player);
            case REQ_SONIC_SCREECH -> requestSonicScreech(player);
            default -> {}
        }
    }

    /** Grabs the nearest living thing the forsaken is looking at. */
    public static void requestGrab(ServerPlayer player) {
        if (!MorphManager.isForsaken(player) || ACTIVE.containsKey(player.m_20148_()) || onCooldown(player, Type.GRAB)
                || isLeaping(player)) {
            return;
        }
        // The target search runs before the cooldown starts, so a grab that finds nothing costs no
        // cooldown and sends no animation.
        LivingEntity target = raycastLiving(player, GRAB_REACH,
                // can't grab morphed players
                e -> !isMorphedPlayer(e)
                        // can't grab bosses
                        && !MorphTargets.isUngrabbableBoss(e)
                        // can't grab creative or spectator players
                        && !isCreativePlayer(e));
        if (target == null) {
            return;
        }
        startCooldown(player, Type.GRAB);
        boolean left = player.m_217043_().m_188499_();
        // The target's entity id is stored so that tickGrab can look it up again on each tick.
        ACTIVE.put(player.m_20148_(), new Ability(Type.GRAB, left, player.f_19797_, target.m_19879_()));
        // pickup arm side: animation action 4 = left, 5 = right
        MorphNetwork.CHANNEL.send(
                PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new AbilityAnimationMessage(player.m_20148_(), left ? CLIENT_LEFT_PICKUP : CLIENT_RIGHT_PICKUP, target.m_19879_()));
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                ACSoundRegistry.FORSAKEN_GRAB.get(), SoundSource.HOSTILE, FORSAKEN_VOLUME, player.m_6100_());
    }

    /** Sonic blast: repeated waves that hurt everything around the forsaken. */
    public static void requestSonicBlast(ServerPlayer player) {
        if (!MorphManager.isForsaken(player) || ACTIVE.containsKey(player.m_20148_()) || onCooldown(player, Type.SONIC_BLAST) || isLeaping(player)) {
            return;
        }
        startCooldown(player, Type.SONIC_BLAST);
        ACTIVE.put(player.m_20148_(), new Ability(Type.SONIC_BLAST, false, player.f_19797_));
        MorphNetwork.CHANNEL.send(
                PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new AbilityAnimationMessage(player.m_20148_(), CLIENT_SONIC_BLAST));
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                ACSoundRegistry.FORSAKEN_AOE.get(), SoundSource.HOSTILE, FORSAKEN_VOLUME, player.m_6100_());
    }

    /** Sonic screech: frontal cone sonic attack + small knockback. */
    public static void requestSonicScreech(ServerPlayer player) {
        if (!MorphManager.isForsaken(player) || ACTIVE.containsKey(player.m_20148_()) || onCooldown(player, Type.SONIC_SCREECH) || isLeaping(player)) {
            return;
        }
        startCooldown(player, Type.SONIC_SCREECH);
        ACTIVE.put(player.m_20148_(), new Ability(Type.SONIC_SCREECH, false, player.f_19797_));
        MorphNetwork.CHANNEL.send(
                PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new AbilityAnimationMessage(player.m_20148_(), CLIENT_SONIC_SCREECH));
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                ACSoundRegistry.FORSAKEN_SCREECH.get(), SoundSource.HOSTILE, FORSAKEN_VOLUME, player.m_6100_());
    }

    /** Starts/cancels the leap charge animation for tracking clients. */
    public static void setLeapCharging(ServerPlayer player, boolean charging) {
        // Only starting a charge needs a forsaken player; a stop message is sent regardless, so
        // clients can end an animation that has already started.
        if (charging && !MorphManager.isForsaken(player)) {
            return;
        }
        // TRACKING_ENTITY leaves out the player's own client, unlike the ability messages.
        MorphNetwork.CHANNEL.send(
                PacketDistributor.TRACKING_ENTITY.with(() -> player),
                new LeapChargeMessage(player.m_20148_(), charging));
    }

    /** The charged leap itself: launches towards the facing direction. */
    public static void requestLeap(ServerPlayer player, float charge) {
        // Leaps ignore ACTIVE and cooldowns; only a leap already in flight blocks a new one.
        if (!MorphManager.isForsaken(player) || isLeaping(player)) {
            return;
        }
        // only from the ground, or a near-fall for coyote time
        if (!player.m_20096_() && player.f_19789_ > 1.0F) {
            return;
        }
        // Marked before launch with the airborne flag at 0, so updateLeaping waits for the player
        // to leave the ground before it treats a landing as the end.
        LEAPING.put(player.m_20148_(), new long[]{player.m_9236_().m_46467_(), 0});
        // Charge is clamped to [0,1] and scales both speeds linearly. Example: charge 0.5 gives up
        // = 0.56 + 0.96 × 0.5 = 1.04 and out = 0.6 + 1.6 × 0.5 = 1.4; a charge of 2 clamps to 1,
        // giving 1.52 and 2.2.
        float eased = Mth.m_14036_(charge, 0.0F, 1.0F);
        double up = LEAP_VERTICAL_MIN + (LEAP_VERTICAL_MAX - LEAP_VERTICAL_MIN) * eased;
        double out = LEAP_HORIZONTAL_MIN + (LEAP_HORIZONTAL_MAX - LEAP_HORIZONTAL_MIN) * eased;
        // Only the x and z of this direction are used, scaled by out, while the vertical speed is
        // set directly from up.
        Vec3 horizontal = Vec3.m_82498_(0, player.m_146908_());
        // Velocity is replaced rather than added to, so any momentum the player had is discarded.
        player.m_20334_(horizontal.f_82479_ * out, up, horizontal.f_82481_ * out);
        player.f_19812_ = true;
        player.f_19864_ = true;
        // Fall distance is zeroed at launch, so a coyote-time leap does not keep the fall it had
        // already built up.
        player.f_19789_ = 0;
        float pitch = (player.m_217043_().m_188501_() - player.m_217043_().m_188501_()) * 0.2F + 1.0F;
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                ACSoundRegistry.FORSAKEN_LEAP.get(), SoundSource.HOSTILE, FORSAKEN_VOLUME, pitch);
    }

    /**
     * Leap state is refreshed first, so isLeaping is current for the requests handled later in the
     * same tick; after that the active ability, if any, advances.
     */
    public static void tick(ServerPlayer player) {
        updateLeaping(player);
        Ability ability = ACTIVE.get(player.m_20148_());
        if (ability == null) {
            return;
        }
        // t counts ticks since the request; for an ability started at tick 100, the call on tick
        // 115 sees t = 15.
        int t = player.f_19797_ - ability.startTick;
        // Each branch does its work for this tick and yields the animation length that ends the
        // ability.
        int length = switch (ability.type) {
            case GRAB -> {
                tickGrab(player, ability, t);
                yield GRAB_ANIM_LENGTH;
            }
            case SONIC_BLAST -> {
                // Waves fire at t = 10, 15, 20, 25 and 30, five in all; 30 still qualifies because
                // (30 - 10) % 5 == 0.
                if (t >= SONIC_WAVE_START && t <= SONIC_WAVE_END && (t - SONIC_WAVE_START) % SONIC_WAVE_INTERVAL == 0) {
                    dealSonicBlast(player);
                }
                yield SONIC_BLAST_ANIM_LENGTH;
            }
            case SONIC_SCREECH -> {
                if (t >= SONIC_WAVE_START && t <= SONIC_WAVE_END && (t - SONIC_WAVE_START) % SONIC_WAVE_INTERVAL == 0) {
                    dealSonicScreech(player);
                }
                yield SONIC_SCREECH_ANIM_LENGTH;
            }
            case GROUND_SMASH -> {
                // impact sounds on the first damage tick
                if (t == GROUND_SMASH_DAMAGE_START) {
                    player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                            ACSoundRegistry.FORSAKEN_STEP.get(), SoundSource.HOSTILE, FORSAKEN_VOLUME, 0.6F);
                    player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                            ACSoundRegistry.FORSAKEN_GRAB.get(), SoundSource.HOSTILE, FORSAKEN_VOLUME, 0.7F);
                }
                // Ticks 10 to 15 inclusive give six damage passes.
                if (t >= GROUND_SMASH_DAMAGE_START && t <= GROUND_SMASH_DAMAGE_END) {
                    dealGroundSmash(player, ability);
                }
                yield GROUND_SMASH_ANIM_LENGTH;
            }
            case BITE -> {
                // Ticks 5 to 8 give four chances to land; hitTargets keeps each target to a single
                // hit.
                if (t >= BITE_DAMAGE_START && t <= BITE_DAMAGE_END) {
                    dealDamage(player, ability);
                }
                yield BITE_ANIM_LENGTH;
            }
            // SLASH is handled here, as is any type without its own branch.
            default -> {
                if (t >= SLASH_DAMAGE_START && t <= SLASH_DAMAGE_END) {
                    dealDamage(player, ability);
                }
                yield SLASH_ANIM_LENGTH;
            }
        };
        // Removal happens at t >= length. A slash started at tick 100 is removed on tick 133, and
        // until then every request except a leap is refused.
        if (t >= length) {
            ACTIVE.remove(player.m_20148_());
        }
    }

    private static void tickGrab(ServerPlayer player, Ability ability, int t) {
        // The held entity is looked up by id each tick. If it is gone, not living, dead, or 10 or
        // more blocks away, this tick does nothing, but the grab still runs to its 48-tick end.
        Entity held = player.m_9236_().m_6815_(ability.heldId);
        if (!(held instanceof LivingEntity living) || !living.m_6084_()
                || living.m_20270_(player) >= GRAB_HELD_RANGE_MAX) {
            return;
        }
        // The held entity's fall distance is kept at 0 on every tick it is still held.
        living.f_19789_ = 0;
        // pull towards the hand during the pickup
        if (t >= GRAB_HOLD_START && t <= GRAB_HOLD_END) {
            // Velocity is set to a third of the gap to the hand each tick. A hand 3 blocks above
            // the target gives 0.99 upward, so the target closes in over several ticks instead of
            // snapping into place.
            Vec3 hand = getPickupPos(player, ability.left, t);
            Vec3 offset = new Vec3(hand.f_82479_ - living.m_20185_(), hand.f_82480_ - living.m_20186_(), hand.f_82481_ - living.m_20189_())
                    .m_82490_(GRAB_HAND_PULL_FACTOR);
            living.m_20256_(offset);
            living.f_19864_ = true;
        }
        // the bite lands once, at close range, from the bite frames on
        if (t >= GRAB_BITE_START && !ability.hitTargets.contains(living.m_19879_())
                && player.m_20270_(living) < player.m_20205_() + living.m_20205_() + GRAB_BITE_EXTRA_RANGE
                && player.m_142582_(living)) {
            // Damage is 1.2 times the player's attribute value; a value of 10 gives 12.
            float damage = (float) (GRAB_DAMAGE_MULT * player.m_21133_(Attributes.f_22281_));
            living.f_19802_ = 0;
            // Only a successful hurt records the target, so a bite that does not land is tried
            // again on later ticks until the ability ends.
            if (living.m_6469_(player.m_269291_().m_269075_(player), damage)) {
                ability.hitTargets.add(living.m_19879_());
                player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                        ACSoundRegistry.FORSAKEN_BITE.get(), SoundSource.HOSTILE, FORSAKEN_VOLUME, player.m_6100_());
            }
        }
    }

    /** The hand that holds the grabbed thing, in world space. */
    private static Vec3 getPickupPos(ServerPlayer player, boolean left, int t) {
        // side mirrors the x offset for the chosen arm; the first two phases are centred and
        // ignore it.
        float side = left ? 1F : -1F;
        // hand offsets relative to the player, in blocks, for each phase of the pickup
        Vec3 local;
        // Phases by animation tick: up to 10, 4 blocks ahead at ground level; 11 to 15, lifted 1
        // block at 3.7 ahead; 16 to 25, raised 4.65 high and 2.75 to the side; after that, held
        // lower and closer.
        if (t <= 10) {
            local = new Vec3(0, 0, 4);
        } else if (t <= 15) {
            local = new Vec3(0, 1, 3.7);
        } else if (t <= 25) {
            local = new Vec3(side * 2.75, 4.65, 1.9);
        } else {
            local = new Vec3(side * 1.2, 3.15, 2.4);
        }
        // The local offset is rotated by the player's negated angle, turned from degrees to
        // radians (0.017453292 is pi/180), and added to the player's position.
        return player.m_20182_().m_82549_(local.m_82524_(-player.m_6080_() * 0.017453292F));
    }

    private static void dealSonicBlast(ServerPlayer player) {
        // The box reaches radius + 2 = 16 blocks sideways and 8 up and down; the exact distance
        // check below trims it to 14.
        AABB box = player.m_20191_().m_82377_(SONIC_BLAST_RADIUS + 2, 8, SONIC_BLAST_RADIUS + 2);
        for (LivingEntity living : MorphTargets.livingTargets(player.m_9236_(), box, null)) {
            if (living == player || !living.m_6084_() || living.m_5833_()) {
                continue;
            }
            if (MorphTargets.distanceTo(player, living) > SONIC_BLAST_RADIUS) {
                continue;
            }
            // the usual sonic damage, scaled down per wave
            float damage = (float) Math.ceil(getSonicDamageAgainst(living) * SONIC_BLAST_DAMAGE_MULT);
            hurtSonic(player, living, damage);
        }
    }

    private static void dealSonicScreech(ServerPlayer player) {
        // The screech hits only the closest target in the cone, once per wave.
        LivingEntity target = findFrontalTarget(player, SONIC_SCREECH_RANGE, SONIC_SCREECH_CONE);
        if (target == null) {
            return;
        }
        // the knockback leaves creative, spectator and morphed players alone
        hurtSonic(player, target, getSonicDamageAgainst(target));
        if (!ignoresScreechKnockback(target)) {
            knockBackAngle(player, target, 0, SONIC_SCREECH_KNOCKBACK);
        }
    }

    /** Creative, spectator and morphed players aren't pushed by the screech. */
    private static boolean ignoresScreechKnockback(LivingEntity entity) {
        return entity instanceof Player other && (other.m_7500_() || other.m_5833_() || MorphQuery.isMorphed(other));
    }

    private static void hurtSonic(ServerPlayer player, LivingEntity target, float damage) {
        target.f_19802_ = 0;
        // The damage source is built from the registry access of the player's level and names the
        // player as its cause.
        target.m_6469_(ACDamageTypes.causeForsakenSonicBoomDamage(player.m_9236_().m_9598_(), player), damage);
    }

    /** The closest living thing in the frontal cone, or null. */
    private static LivingEntity findFrontalTarget(ServerPlayer player, double range, double coneDot) {
        // Works from the eye position and the look vector; the candidate box grows by range on
        // every side before the exact checks.
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20252_(1.0F);
        LivingEntity best = null;
        double bestDistSqr = Double.MAX_VALUE;
        AABB box = player.m_20191_().m_82400_(range);
        for (LivingEntity living : player.m_9236_().m_45976_(LivingEntity.class, box)) {
            if (living == player || !living.m_6084_() || living.m_5833_()) {
                continue;
            }
            // Measured from the eye to the centre of the target's box.
            Vec3 toTarget = living.m_20191_().m_82399_().m_82546_(eye);
            double distSqr = toTarget.m_82556_();
            // Targets past range (32 blocks for the screech) are skipped, and so are near-zero
            // vectors, since normalising them would mean dividing by almost zero.
            if (distSqr > range * range || distSqr < 1.0E-4D) {
                continue;
            }
            // Dot product of the look vector with the normalised direction; 0.94 accepts about 20
            // degrees off the line of sight.
            if (look.m_82526_(toTarget.m_82490_(1.0D / Math.sqrt(distSqr))) < coneDot) {
                continue;
            }
            // The nearest candidate wins, but only if the player has line of sight to it.
            if (distSqr < bestDistSqr && player.m_142582_(living)) {
                bestDistSqr = distSqr;
                best = living;
            }
        }
        return best;
    }

    /** Mobs tagged as weak to the forsaken's sonic attack take far more damage. */
    private static float getSonicDamageAgainst(LivingEntity target) {
        // Per screech wave that is 45 damage against tagged mobs versus 4 otherwise.
        return target.m_6095_().m_204039_(ACTagRegistry.WEAK_TO_FORSAKEN_SONIC_ATTACK)
                ? SONIC_DAMAGE_WEAK
                : SONIC_DAMAGE_NORMAL;
    }

    /** Nearest living entity whose hitbox lies within reach where the player looks. */
    private static LivingEntity raycastLiving(ServerPlayer player, double maxDist, Predicate<LivingEntity> filter) {
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20252_(1.0F);
        // end is the far point of the ray, maxDist blocks out along the look direction (5 for a
        // grab).
        Vec3 end = eye.m_82549_(look.m_82490_(maxDist));
        // Broad search area: the player's box stretched along the look ray, then padded by 1.4 on
        // every side.
        AABB searchBox = player.m_20191_().m_82369_(look.m_82490_(maxDist)).m_82400_(1.4);
        LivingEntity best = null;
        double bestDistSqr = Double.MAX_VALUE;
        for (LivingEntity entity : player.m_9236_().m_45976_(LivingEntity.class, searchBox)) {
            if (entity == player || entity.m_5833_() || !filter.test(entity)) {
                continue;
            }
            // Each candidate's box is padded by its pick radius plus 0.4, which makes aiming more
            // forgiving.
            AABB box = entity.m_20191_().m_82400_(entity.m_6143_() + GRAB_AIM_ASSIST);
            double distSqr;
            // An eye already inside the padded box counts as distance 0, the closest possible.
            if (box.m_82390_(eye)) {
                distSqr = 0;
            } else {
                // Entities the ray segment misses get Double.MAX_VALUE, which never beats the
                // starting best under the strict <, so they are never chosen; on equal distances
                // the first one found is kept.
                distSqr = box.m_82371_(eye, end).map(hit -> eye.m_82557_(hit)).orElse(Double.MAX_VALUE);
            }
            if (distSqr < bestDistSqr) {
                bestDistSqr = distSqr;
                best = entity;
            }
        }
        return best;
    }

    private static boolean isMorphedPlayer(LivingEntity entity) {
        return entity instanceof ServerPlayer other && MorphManager.isMorphed(other);
    }

    /** Creative or spectator player. */
    private static boolean isCreativePlayer(LivingEntity entity) {
        return entity instanceof Player other && (other.m_7500_() || other.m_5833_());
    }

    /**
     * Drops every piece of state for the player: the active ability, all cooldowns and the leap.
     * After this, tick does nothing for them until a new request.
     */
    public static void clear(UUID player) {
        ACTIVE.remove(player);
        COOLDOWNS.remove(player);
        LEAPING.remove(player);
    }

    /**
     * Shared by slash and bite; every tunable is picked from the ability type once at the top.
     */
    private static void dealDamage(ServerPlayer player, Ability ability) {
        boolean slash = ability.type == Type.SLASH;
        double reachPad = slash ? SLASH_REACH_PAD : BITE_REACH_PAD;
        float damage = slash ? SLASH_DAMAGE : BITE_DAMAGE;
        double hitKb = slash ? SLASH_KB_HIT : BITE_KB_HIT;
        double dampenKb = slash ? SLASH_KB_DAMPEN : 0.0;
        // Slash knockback goes sideways, +90 degrees for the left arm and -90 for the right; bite
        // pushes at 0, along the player's yaw.
        float angle = slash ? (ability.left ? 90F : -90F) : 0F;

        // keep pushing already-hit targets along the slash direction
        if (dampenKb > 0) {
            for (int id : ability.hitTargets) {
                Entity entity = player.m_9236_().m_6815_(id);
                if (entity instanceof LivingEntity living && living.m_6084_()) {
                    knockBackAngle(player, living, angle, dampenKb);
                }
            }
        }

        // The search box pads the player's width by the reach pad (2 for slash, 1 for bite); the
        // per-target reach below also adds the target's width.
        double searchReach = player.m_20205_() + reachPad;
        AABB box = player.m_20191_().m_82400_(searchReach);
        Vec3 facing = Vec3.m_82498_(0, player.m_146908_());
        for (LivingEntity target : MorphTargets.livingTargets(player.m_9236_(), box, null)) {
            if (target == player || !target.m_6084_() || target.m_5833_() || ability.hitTargets.contains(target.m_19879_())) {
                continue;
            }
            double maxDist = player.m_20205_() + target.m_20205_() + reachPad;
            if (!MorphTargets.canReach(player, target, maxDist)) {
                continue;
            }
            Vec3 toTarget = new Vec3(target.m_20185_() - player.m_20185_(), 0, target.m_20189_() - player.m_20189_());
            // multipart targets are hit from any side, others not from behind
            boolean forwardCone = MorphTargets.isMultipart(target)
                    || toTarget.m_82556_() <= 1.0E-4D
                    || facing.m_82526_(toTarget.m_82541_()) >= -0.1D;
            if (!forwardCone) {
                continue;
            }
            // On success the target is recorded, so the remaining damage ticks of this ability
            // skip it.
            if (target.m_6469_(player.m_269291_().m_269075_(player), damage)) {
                ability.hitTargets.add(target.m_19879_());
                knockBackAngle(player, target, angle, hitKb);
                if (slash) {
                    player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                            ACSoundRegistry.FORSAKEN_GRAB.get(), SoundSource.HOSTILE,
                            FORSAKEN_VOLUME, player.m_6100_());
                }
            }
        }
    }

    /**
     * Hits everything around the smash point, a few blocks ahead of the body,
     * and launches grounded targets slightly upwards.
     */
    private static void dealGroundSmash(ServerPlayer player, Ability ability) {
        // The smash point lies 3.5 blocks ahead along the body's rotation, at the player's foot
        // height.
        Vec3 smashPos = player.m_20182_().m_82549_(
                new Vec3(0, 0, GROUND_SMASH_FORWARD).m_82524_((float) -Math.toRadians(player.f_20883_)));
        // 0.8 times the player's attribute value; a value of 10 gives 8 per hit.
        float damage = (float) (GROUND_SMASH_DAMAGE_MULT * player.m_21133_(Attributes.f_22281_));
        // The box is 8 blocks wide, centred on the smash point, and runs from 2 below it to 3
        // above.
        AABB box = new AABB(
                smashPos.f_82479_ - GROUND_SMASH_BOX, smashPos.f_82480_ - 2, smashPos.f_82481_ - GROUND_SMASH_BOX,
                smashPos.f_82479_ + GROUND_SMASH_BOX, smashPos.f_82480_ + 3, smashPos.f_82481_ + GROUND_SMASH_BOX);
        for (LivingEntity target : MorphTargets.livingTargets(player.m_9236_(), box, null)) {
            if (target == player || !target.m_6084_() || target.m_5833_() || ability.hitTargets.contains(target.m_19879_())) {
                continue;
            }
            // single-part targets must be within 4 blocks of the smash point
            if (!MorphTargets.isMultipart(target) && target.m_20238_(smashPos) > 4.0D * 4.0D) {
                continue;
            }
            // Reach from the player is both widths plus 3 blocks.
            double maxDist = player.m_20205_() + target.m_20205_() + GROUND_SMASH_REACH_PAD;
            if (!MorphTargets.canReach(player, target, maxDist)) {
                continue;
            }
            if (target.m_6469_(player.m_269291_().m_269075_(player), damage)) {
                // slight launch so it doesn't look like it just stood still
                if (target.m_20096_()) {
                    // Adds 0.5 upward to the current velocity, and only for targets that were on
                    // the ground when hit.
                    target.m_20256_(target.m_20184_().m_82520_(0, GROUND_SMASH_LAUNCH, 0));
                    target.f_19864_ = true;
                }
            }
        }
    }

    private static void knockBackAngle(ServerPlayer player, LivingEntity target, float angleDeg, double strength) {
        // Yaw plus the offset, turned into radians, sets the direction passed to the knockback
        // call; a 0 offset follows the player's yaw and ±90 turns it a quarter turn either way.
        float yRot = 0.017453292F * (player.m_146908_() + angleDeg);
        target.m_147240_(strength, Mth.m_14031_(yRot), -Mth.m_14089_(yRot));
        target.f_19864_ = true;
    }

    // ---- timings ---------

    /** Animation length in ticks. */
    private static final int SLASH_ANIM_LENGTH = 33;
    /**
     * Slash hurts on ticks 15 to 18 of its 33-tick animation.
     */
    private static final int SLASH_DAMAGE_START = 15;
    private static final int SLASH_DAMAGE_END = 18;
    private static final float SLASH_DAMAGE = 8.0F;
    private static final double SLASH_KB_HIT = 1.0D;
    private static final double SLASH_KB_DAMPEN = 0.15D;
    private static final double SLASH_REACH_PAD = 2.0D;

    /** Animation length in ticks. */
    private static final int BITE_ANIM_LENGTH = 15;
    /**
     * Bite hurts on ticks 5 to 8 of its 15-tick animation.
     */
    private static final int BITE_DAMAGE_START = 5;
    private static final int BITE_DAMAGE_END = 8;
    private static final float BITE_DAMAGE = 10.0F;
    private static final double BITE_KB_HIT = 0.5D;
    private static final double BITE_REACH_PAD = 1.0D;

    /**
     * Leap speeds at zero and at full charge; requestLeap interpolates between them.
     */
    private static final double LEAP_VERTICAL_MIN = 0.56D;
    private static final double LEAP_VERTICAL_MAX = 1.52D;
    private static final double LEAP_HORIZONTAL_MIN = 0.6D;
    private static final double LEAP_HORIZONTAL_MAX = 2.2D;

    /** Animation length in ticks. */
    private static final int GROUND_SMASH_ANIM_LENGTH = 30;
    /**
     * Damage window on ticks 10 to 15; the impact sounds play on tick 10.
     */
    private static final int GROUND_SMASH_DAMAGE_START = 10;
    private static final int GROUND_SMASH_DAMAGE_END = 15;
    private static final double GROUND_SMASH_DAMAGE_MULT = 0.8D;
    private static final double GROUND_SMASH_REACH_PAD = 3.0D;
    private static final double GROUND_SMASH_FORWARD = 3.5D;
    private static final double GROUND_SMASH_BOX = 4.0D;
    private static final double GROUND_SMASH_LAUNCH = 0.5D;

    /** Animation length in ticks. */
    private static final int GRAB_ANIM_LENGTH = 48;
    /** Ticks during which the held entity is pulled towards the hand. */
    private static final int GRAB_HOLD_START = 10;
    /**
     * The pull lasts ticks 10 to 38 inclusive and overlaps the bite, which can land from tick 30.
     */
    private static final int GRAB_HOLD_END = 38;
    /** First tick at which the bite can land. */
    private static final int GRAB_BITE_START = 30;
    private static final double GRAB_DAMAGE_MULT = 1.2D;
    /**
     * Added to both widths to give the reach of the grab bite.
     */
    private static final int GRAB_BITE_EXTRA_RANGE = 5;
    /** Beyond this distance the grab lets go. */
    private static final double GRAB_HELD_RANGE_MAX = 10.0D;
    /**
     * Ray length used when picking a grab target.
     */
    private static final double GRAB_REACH = 5.0D;
    private static final double GRAB_AIM_ASSIST = 0.4D;
    /** Fraction of the hand-to-target distance applied as pull per tick. */
    private static final double GRAB_HAND_PULL_FACTOR = 0.33D;

    /** Base sonic damage. */
    private static final float SONIC_DAMAGE_NORMAL = 4.0F;
    /**
     * Used for mobs with the weak-to-sonic tag.
     */
    private static final float SONIC_DAMAGE_WEAK = 45.0F;
    /** Animation length in ticks. */
    private static final int SONIC_BLAST_ANIM_LENGTH = 45;
    /**
     * Shared by blast and screech: waves every 5 ticks from tick 10 to tick 30.
     */
    private static final int SONIC_WAVE_START = 10;
    private static final int SONIC_WAVE_END = 30;
    private static final int SONIC_WAVE_INTERVAL = 5;
    private static final double SONIC_BLAST_RADIUS = 14.0D;
    /**
     * Each blast wave deals this fraction of the sonic damage, rounded up.
     */
    private static final double SONIC_BLAST_DAMAGE_MULT = 0.65D;

    /** Animation length in ticks. */
    private static final int SONIC_SCREECH_ANIM_LENGTH = 35;
    private static final double SONIC_SCREECH_RANGE = 32.0D;
    private static final float SONIC_SCREECH_KNOCKBACK = 1.0F;
    /** Minimum dot product with the look vector for the screech to hit. */
    private static final double SONIC_SCREECH_CONE = 0.94D;

    /**
     * Codes that requestAbility accepts from clients.
     */
    public static final int REQ_GRAB = 0;
    public static final int REQ_SONIC_BLAST = 1;
    public static final int REQ_SONIC_SCREECH = 2;

    /** Animation action codes sent to clients. */
    private static final int CLIENT_LEFT_PICKUP = 4;
    private static final int CLIENT_RIGHT_PICKUP = 5;
    private static final int CLIENT_SONIC_BLAST = 6;
    private static final int CLIENT_SONIC_SCREECH = 7;

    /** Animation action code for the summon animation. */
    public static final int CLIENT_SUMMON = 8;

    /** Volume of the forsaken ability sounds. */
    private static final float FORSAKEN_VOLUME = 2.5F;

    /** UUID -> active ability. */
    private static final Map<UUID, Ability> ACTIVE = new ConcurrentHashMap<>();

    /** Per-ability cooldown in ticks (3 seconds). */
    private static final int ABILITY_COOLDOWN_TICKS = 60;

    /**
     * For each player, the game time at which each ability becomes usable again.
     */
    private static final Map<UUID, Map<Type, Long>> COOLDOWNS = new ConcurrentHashMap<>();

    /** Players mid-leap: launch game time and whether they have left the ground. */
    private static final Map<UUID, long[]> LEAPING = new ConcurrentHashMap<>();
    /** Max ticks a leap counts as active. */
    private static final int LEAP_MAX_AIR_TICKS = 120;
}
