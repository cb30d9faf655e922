package com.talmetix.acmorph.server;

import com.github.alexmodguy.alexscaves.server.misc.ACSoundRegistry;
import com.talmetix.acmorph.MorphType;
import com.talmetix.acmorph.network.CandicornStateMessage;
import com.talmetix.acmorph.network.MorphNetwork;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.network.PacketDistributor;

public final class CandicornAbilities {

    /** Length of the stab in ticks. The strike can land from {@link #STAB_HIT_FROM}
     *  up to and including {@link #STAB_HIT_TO} ticks after it starts. */
    private static final int STAB_LENGTH = 25;
    /**
     * The hit window runs over ticks 9, 10, 11 and 12, four in all. hitTargets keeps each victim
     * to one hit across them.
     */
    private static final int STAB_HIT_FROM = 9;
    private static final int STAB_HIT_TO = 12;
    /** Knockback of the stab. */
    private static final float STAB_KNOCKBACK = 0.6f;
    /** Reach of the strike — designated target or pick-range.*/
    private static final double STAB_PICK_RANGE = 5.0;
    /** Charge duration in ticks. */
    private static final int CHARGE_TICKS = 100;
    /**
     * This is the meter regained per idle tick. From empty, idle refills in 100 ticks, running in
     * 50, and a running ride in 200 (0.005 per tick).
     */
    private static final float METER_REGEN_IDLE = 0.01f, METER_REGEN_RUNNING = 0.02f;
    /** Ticks into a charge a facing-wall stop is ignored. */
    private static final int WALL_RULE_GRACE = 8;
    /** How far the bounding box is inflated when looking for charge targets. */
    private static final double CHARGE_SWEEP = 3.5;
    /** Squared distance from the focal point within which the charge hits. */
    private static final float CHARGE_RANGE_SQ = 7.0f;
    /** The charge's horizontal knockback power. */
    private static final float CHARGE_KNOCKBACK = 2f;
    /** Identity of the step-height modifier applied while charging. */
    private static final UUID CHARGE_STEP_HEIGHT_ID =
            UUID.nameUUIDFromBytes("acmorph:candicorn:charge_step".getBytes());
    private static final double CHARGE_STEP_HEIGHT = 1.0;
    /** Ticks between charge loop sounds. */
    private static final int CHARGE_LOOP_INTERVAL = 15;

    /**
     * Holds one stab per player. hitTargets stores entity ids already struck.
     */
    private static final class Stab {
        final int startTick;
        /** Victim picked when the stab started; -1 means the strike re-picks at impact. */
        final int victimId;
        final Set<Integer> hitTargets = new HashSet<>();
        Stab(int startTick, int victimId) { this.startTick = startTick; this.victimId = victimId; }
    }

    private static final Map<UUID, Stab> STABS = new ConcurrentHashMap<>();
    /**
     * Maps each player to the ticks remaining, counting down from CHARGE_TICKS.
     */
    private static final Map<UUID, Integer> CHARGES = new ConcurrentHashMap<>();

    /** Which charges were triggered from the saddle rather than the morphed player. */
    private static final Set<UUID> RIDER_CHARGES = ConcurrentHashMap.newKeySet();
    private static final Map<UUID, Float> METERS = new ConcurrentHashMap<>();

    private CandicornAbilities() {}

    /** Starts a stab unless one is running, the player is ridden or crouching. */
    public static void requestStab(ServerPlayer player) {
        if (MorphManager.getType(player) != MorphType.CANDICORN
                || STABS.containsKey(player.m_20148_()) || isRidden(player)
                || player.m_6047_()) return;
        /* Remember the aimed target now; the strike re-picks if there is none. */
        LivingEntity victim = MorphTargets.pickAimedTarget(player, STAB_PICK_RANGE);
        STABS.put(player.m_20148_(), new Stab(player.f_19797_, victim == null ? -1 : victim.m_19879_()));
        broadcast(player, 0);
    }

    private static boolean isRidden(ServerPlayer player) { return player.m_20202_() instanceof Player; }

    public static void requestCharge(ServerPlayer player) {
        if (isRidden(player)) return;
        // A self-started charge drops any leftover rider mark, so cancelRiderCharge will not end
        // it.
        if (startCharge(player)) RIDER_CHARGES.remove(player.m_20148_());
    }

    /** Driven by the rider's Charge key; only while the ride is running. */
    public static void requestChargeByRider(ServerPlayer mount) {
        if (!CandicornRiding.isRideRunning(mount.m_20148_())) return;
        // The mark lets a ride end cancel this charge through cancelRiderCharge.
        if (startCharge(mount)) RIDER_CHARGES.add(mount.m_20148_());
    }

    /** True only for a charge the rider started (and while it still runs). */
    public static boolean isRiderCharge(UUID mount) {
        return RIDER_CHARGES.contains(mount) && CHARGES.containsKey(mount);
    }

    public static void cancelRiderCharge(ServerPlayer mount) {
        UUID uuid = mount.m_20148_();
        // Returns unless both a rider mark and a running charge existed. A rider mark without a
        // charge is still removed.
        if (!RIDER_CHARGES.remove(uuid) || CHARGES.remove(uuid) == null) return;
        setChargeStepHeight(mount, false);
        if (mount.m_20202_() instanceof ServerPlayer rider)
            setChargeStepHeight(rider, false);
        broadcast(mount, 2);
    }

    private static boolean startCharge(ServerPlayer player) {
        UUID uuid = player.m_20148_();
        // A partial meter blocks the charge. A player with no entry reads as full.
        if (MorphManager.getType(player) != MorphType.CANDICORN
                || CHARGES.containsKey(uuid) || meter(uuid) < 1f || player.m_6047_()) return false;
        // The meter empties at start and refills only while no charge runs.
        METERS.put(uuid, 0f);
        CHARGES.put(uuid, CHARGE_TICKS);
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                ACSoundRegistry.CANDICORN_CHARGE_START.get(), SoundSource.HOSTILE, 1f, 1f);
        broadcast(player, 1);
        return true;
    }

    public static boolean isCharging(UUID player) { return CHARGES.containsKey(player); }

    private static float meter(UUID player) { return METERS.getOrDefault(player, 1f); }

    /** Charge meter amount; absent means full. */
    public static float meterAmount(UUID player) { return meter(player); }

    public static void tick(ServerPlayer player) {
        if (MorphManager.getType(player) != MorphType.CANDICORN) return;
        UUID uuid = player.m_20148_();
        Stab stab = STABS.get(uuid);
        if (stab != null) {
            tickStab(player, stab);
            // The stab is kept for the full 25 ticks, so requestStab cannot start a new one during
            // the recovery after the hit window.
            if (player.f_19797_ - stab.startTick >= STAB_LENGTH) STABS.remove(uuid);
        }
        Integer charge = CHARGES.get(uuid);
        if (charge != null) {
            tickCharge(player, charge);
        } else {
            // This runs every non-charging tick, so the bonus cannot outlive a charge ended
            // elsewhere. It does nothing if the modifier is absent.
            setChargeStepHeight(player, false);
            float meter = meter(uuid);
            if (meter < 1f) {
                if (isRidden(player)) {
                    // While ridden, the meter refills only if the ride is running. Otherwise it
                    // stays where it is.
                    if (CandicornRiding.isRideRunning(uuid)) METERS.put(uuid, Math.min(1f, meter + 0.005f));
                } else {
                    METERS.put(uuid, Math.min(1f, meter + (player.m_20142_() ? METER_REGEN_RUNNING : METER_REGEN_IDLE)));
                }
            }
        }
    }

    private static void tickStab(ServerPlayer player, Stab stab) {
        int animTick = player.f_19797_ - stab.startTick;
        if (animTick < STAB_HIT_FROM || animTick > STAB_HIT_TO) return;
        /* Designated victim, unless it is gone or dead — then repick against the
         * current look. */
        LivingEntity victim = stab.victimId == -1 ? null
                : player.m_9236_().m_6815_(stab.victimId) instanceof LivingEntity living
                        && living.m_6084_() ? living : null;
        if (victim == null) victim = MorphTargets.pickAimedTarget(player, STAB_PICK_RANGE);
        // A victim this stab already hit is skipped, not swapped for another target.
        if (victim == null || stab.hitTargets.contains(victim.m_19879_())) return;
        // Reach is both widths plus 0.5. For example, widths 1.0 and 0.6 need a distance under
        // 2.1.
        double reach = player.m_20205_() + victim.m_20205_() + 0.5;
        if (MorphTargets.distanceTo(player, victim) >= reach) return;
        /* Line of sight required — except for multipart entities. */
        if (!player.m_142582_(victim) && !MorphTargets.isMultipart(victim)) return;
        // The hit is only marked after the damage call returns true. A refused hit can land again
        // on a later tick of the window.
        if (victim.m_6469_(player.m_269291_().m_269075_(player), (float) player.m_21133_(Attributes.f_22281_))) {
            victim.m_147240_(STAB_KNOCKBACK, player.m_20185_() - victim.m_20185_(),
                    player.m_20189_() - victim.m_20189_());
            stab.hitTargets.add(victim.m_19879_());
            if (victim instanceof Player) victim.f_19864_ = true;
        }
    }

    private static void tickCharge(ServerPlayer player, int remaining) {
        UUID uuid = player.m_20148_();
        // This is repeated every charge tick. setChargeStepHeight adds the modifier only if it is
        // absent, so repeats add nothing.
        setChargeStepHeight(player, true);
        // The rider gets the same bonus. The done branch, cancelRiderCharge and onRideEnded each
        // remove it again.
        if (player.m_20202_() instanceof ServerPlayer rider)
            setChargeStepHeight(rider, true);
        /* The focal point sits one block ahead along the charge's facing. */
        float chargeYaw = chargeYaw(player);
        // The sweep box bounds the search. An entity outside it is never hit, even within
        // CHARGE_RANGE_SQ of the focal point.
        Vec3 chargeFocalPoint = player.m_20182_().m_82549_(new Vec3(0, 0, 1)
                .m_82524_((float) Math.toRadians(-chargeYaw)));
        for (LivingEntity entity : MorphTargets.livingTargets(player.m_9236_(),
                player.m_20191_().m_82400_(CHARGE_SWEEP), EntitySelector.f_20406_)) {
            float dist = (float) entity.m_20238_(chargeFocalPoint);
            if (entity == player || !entity.m_6084_() || entity.m_7307_(player)
                    || entity.m_20365_(player) || dist >= CHARGE_RANGE_SQ) continue;
            // dist is a squared distance below 7, so damage is 7 plus (7 minus dist). A victim at
            // the focal point takes 14, one at squared distance 4 takes 10, and one near the edge
            // takes just over 7.
            float dmgExtra = 7f - dist;
            entity.m_6469_(player.m_269291_().m_269075_(player), 7f + dmgExtra);
            entity.m_147240_(CHARGE_KNOCKBACK, chargeFocalPoint.f_82479_ - entity.m_20185_(), chargeFocalPoint.f_82481_ - entity.m_20189_());
            if (entity instanceof Player) entity.f_19864_ = true;
        }
        /* Stop at the end, or on touching a wall once the grace ticks have passed. */
        boolean done = remaining <= 1 || remaining <= CHARGE_TICKS - WALL_RULE_GRACE
                && touchingWall(player);
        // The done rule above ends the charge at remaining 1. A wall counts only once remaining is
        // 92 or less, which is from the ninth tick on. The loop sound plays at 90, 75 … 15 and
        // never on the ending tick.
        if (!done && remaining % CHARGE_LOOP_INTERVAL == 0)
            player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(),
                    player.m_20189_(), ACSoundRegistry.CANDICORN_CHARGE_LOOP.get(), SoundSource.HOSTILE, 1f, 1f);
        if (done) {
            CHARGES.remove(uuid);
            RIDER_CHARGES.remove(uuid);
            setChargeStepHeight(player, false);
            if (player.m_20202_() instanceof ServerPlayer rider1)
                setChargeStepHeight(rider1, false);
            broadcast(player, 2);
        } else CHARGES.put(uuid, remaining - 1);
    }

    public static void clearRiderChargeStepHeight(ServerPlayer rider) {
        setChargeStepHeight(rider, false);
    }

    /** The rider's head yaw while ridden, otherwise the morphed player's own. */
    private static float chargeYaw(ServerPlayer player) {
        return player.m_20202_() instanceof Player rider ? rider.m_6080_() : player.m_6080_();
    }

    /** Whether a solid block overlaps a thin box around the eyes, slightly wider than the player. */
    public static boolean touchingWall(Player player) {
        // When f_19794_ is set, no wall is ever reported.
        if (player.f_19794_) return false;
        float width = player.m_20205_() + 0.1f;
        // The box is width + 0.1 wide and 0.000001 tall at eye height. For example, width 0.6
        // gives a 0.7-wide square.
        AABB aabb = AABB.m_165882_(player.m_146892_(), width, 0.000001, width);
        return BlockPos.m_121921_(aabb).anyMatch(pos -> {
            BlockState blockState = player.m_9236_().m_8055_(pos);
            // The block's shape is moved to its position so it is compared with the box in world
            // coordinates.
            return !blockState.m_60795_() && blockState.m_60828_(player.m_9236_(), pos)
                    && Shapes.m_83157_(blockState.m_60812_(player.m_9236_(), pos)
                            .m_83216_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_()), Shapes.m_83064_(aabb), BooleanOp.f_82689_);
        });
    }

    /** Adds or removes the charge's step-height bonus. */
    private static void setChargeStepHeight(ServerPlayer player, boolean charging) {
        AttributeInstance step = player.m_21051_(ForgeMod.STEP_HEIGHT_ADDITION.get());
        if (step == null) return;
        // The modifier is found by its fixed name-based UUID, which is the same on every run, so
        // adding never stacks.
        boolean present = step.m_22111_(CHARGE_STEP_HEIGHT_ID) != null;
        if (charging && !present) {
            step.m_22118_(new AttributeModifier(CHARGE_STEP_HEIGHT_ID,
                    "acmorph candicorn charge step", CHARGE_STEP_HEIGHT, AttributeModifier.Operation.ADDITION));
        } else if (!charging && present) {
            step.m_22120_(CHARGE_STEP_HEIGHT_ID);
        }
    }

    private static void broadcast(ServerPlayer player, int code) {
        // Codes used here are 0 for stab start, 1 for charge start and 2 for charge end.
        // CandicornRiding sends 3 and 4 for saddle on and off, and 5 for a ride end.
        MorphNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new CandicornStateMessage(player.m_20148_(), code));
    }

    public static void syncTo(ServerPlayer viewer, ServerPlayer about) {
        // Only a running charge is resent to a new viewer. Stabs are not resynced.
        if (CHARGES.containsKey(about.m_20148_()))
            MorphNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> viewer),
                    new CandicornStateMessage(about.m_20148_(), 1));
    }

    public static void clear(ServerPlayer player) {
        UUID uuid = player.m_20148_();
        // Clients are told the charge ended before state is wiped. clear(UUID) alone sends nothing
        // and leaves the modifier in place.
        if (CHARGES.remove(uuid) != null) broadcast(player, 2);
        setChargeStepHeight(player, false);
        clear(uuid);
    }

    /**
     * Meters are dropped too, so the next morph starts with a full meter.
     */
    public static void clear(UUID player) {
        STABS.remove(player);
        CHARGES.remove(player);
        RIDER_CHARGES.remove(player);
        METERS.remove(player);
    }
}
