package com.talmetix.acmorph.server;

import com.github.alexmodguy.alexscaves.server.entity.item.CandyCaneHookEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.GumWormSegmentEntity;
import com.talmetix.acmorph.MorphQuery;
import com.talmetix.acmorph.MorphType;
import com.talmetix.acmorph.client.ClientMorphData;
import com.talmetix.acmorph.network.GumWormRideStateMessage;
import com.talmetix.acmorph.network.MorphNetwork;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

/**
 * Gum Worm riding: while Alex's Caves Candy Cane Hooks thrown by one player are planted in a
 * gum-worm-morphed player, that thrower rides one of the worm's body segments. With one hook the
 * ride goes straight; with two hooks (main hand and off hand) the rider steers and can make the
 * worm leap.
 *
 * <p>The ride is rebuilt each tick from the hooks found around the worm and ends as soon as no
 * valid hook is left. State changes go out as {@link GumWormRideStateMessage}.
 */
public final class GumWormRiding {

    /** No rider. */
    public static final int MODE_FREE = 0;
    /** One hook: the rider is seated but does not steer. */
    public static final int MODE_STRAIGHT = 1;
    /** Two hooks: the rider steers and can leap. */
    public static final int MODE_CONTROLLED = 2;

    /** Riding-mode timer value refreshed each tick while hooked. */
    private static final int RIDING_MODE_TICKS = 10;
    /** Index of the body segment the rider sits on. */
    private static final int RIDING_SEGMENT_INDEX = 3;
    /** Radius around the worm searched for planted hooks. */
    private static final double HOOK_SCAN_RADIUS = 64;
    /** Within this distance of the seat the rider mounts instead of being pulled. */
    private static final double MOUNT_DISTANCE = 4.0;
    /**
     * The rider's forward input times this value becomes the steer value. With a single hook it is
     * always 0.
     */
    private static final float STEER_SCALE = 2.5F;

    // === leap constants ===
    /** Leap length = ceil(charge × 0.2) + LEAP_BASE_TICKS. */
    private static final float LEAP_CHARGE_SCALE = 0.20F;
    private static final int LEAP_BASE_TICKS = 14;
    /** Cooldown after a leap lands. */
    private static final int LEAP_RECOVERY_TICKS = 30;

    /** Per-ridden-worm state, keyed by the worm. */
    private static final class Ride {
        /**
         * Rebuilt each tick from the first valid hook owner found.
         */
        UUID rider;
        /** Hooks observed this tick (1 = straight, 2 = steerable). */
        int hooks;
        /**
         * Set to RIDING_MODE_TICKS on every valid tick. mode() reports free while it is 0, so a
         * fresh Ride reads free until tick() fills it in.
         */
        int ridingModeTicks;
        /** Ticks until the current leap lands. */
        int leapTime;
        /** Full length of the current leap, sent to the client. */
        int maxLeapTime;
        /** Post-leap cooldown. */
        int leapRecovery;
        /** Last mode / leaping state sent to trackers, so identical states are not re-sent. */
        int syncedMode = MODE_FREE;
        boolean syncedLeaping;
    }

    /**
     * Server-side, keyed by worm UUID. An entry exists only from the first tick with a valid hook
     * until endRide or clear removes it.
     */
    private static final Map<UUID, Ride> RIDES = new ConcurrentHashMap<>();

    private GumWormRiding() {}

    /** Current riding mode: the server ride map on the server, the synced state on the client. */
    public static int mode(Player worm) {
        // RIDES is filled only on the server, so the client answers from the synced state.
        if (worm.m_9236_().m_5776_()) {
            return clientMode(worm);
        }
        Ride ride = RIDES.get(worm.m_20148_());
        if (ride == null || ride.ridingModeTicks <= 0 || ride.rider == null) {
            return MODE_FREE;
        }
        return ride.hooks >= 2 ? MODE_CONTROLLED : MODE_STRAIGHT;
    }

    /** The synced mode on the client. */
    private static int clientMode(Player worm) {
        ClientMorphData.GumWormRide ride = ClientMorphData.getGumWormRide(worm.m_20148_());
        return ride == null ? MODE_FREE : ride.mode;
    }

    /** Whether the worm is ridden in any mode. */
    public static boolean isRidingMode(Player worm) {
        return mode(worm) != MODE_FREE;
    }

    /** Whether {@code worm} has a steering rider. */
    public static boolean isValidRider(Player worm) {
        return mode(worm) == MODE_CONTROLLED;
    }

    /** Whether the ridden worm can start a leap now. */
    public static boolean canJump(Player worm) {
        if (!isRidingMode(worm)) {
            return false;
        }
        if (worm.m_9236_().m_5776_()) {
            // The client only knows the leap time, not the recovery cooldown, so on the client a
            // leap can look ready during recovery.
            return clientLeapTime(worm) <= 0;
        }
        Ride ride = RIDES.get(worm.m_20148_());
        return ride != null && ride.leapTime <= 0 && ride.leapRecovery <= 0;
    }

    /** Client copy of an in-progress leap's remaining ticks (0 when not leaping). */
    private static int clientLeapTime(Player worm) {
        ClientMorphData.GumWormRide ride = ClientMorphData.getGumWormRide(worm.m_20148_());
        return ride == null ? 0 : ride.leapTime;
    }

    /** Whether a leap is still in progress. */
    public static boolean isLeaping(Player worm) {
        if (worm.m_9236_().m_5776_()) {
            return clientLeapTime(worm) > 0;
        }
        return isLeaping(worm.m_20148_());
    }

    /** Server-side leap query by worm UUID. */
    public static boolean isLeaping(UUID worm) {
        Ride ride = RIDES.get(worm);
        return ride != null && ride.leapTime > 0;
    }

    /** The rider of {@code wormUUID}'s ride, or {@code null} if unridden. */
    public static UUID riderOf(UUID wormUUID) {
        Ride ride = RIDES.get(wormUUID);
        return ride == null ? null : ride.rider;
    }

    // --- per-tick driver ---

    /** Refresh or end the ride, seat the rider, advance the leap and sync the state each tick. */
    public static void tick(ServerPlayer worm) {
        // Rides run only on a server level.
        if (!(worm.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        UUID wormUUID = worm.m_20148_();
        Ride ride = RIDES.get(wormUUID);

        // The single player whose live hooks are planted in this worm, and which hands threw them.
        UUID hitUUID = null;
        boolean hasNormal = false, hasOffhand = false;
        for (CandyCaneHookEntity hook : level.m_45976_(CandyCaneHookEntity.class,
                worm.m_20191_().m_82400_(HOOK_SCAN_RADIUS))) {
            // Reeling hooks and hooks stuck in other entities don't count toward this worm.
            if (hook.isReeling() || hook.getHookedEntity() != worm) {
                continue;
            }
            if (!(hook.m_19749_() instanceof ServerPlayer plantOwner)) {
                continue;
            }
            // A sneaking thrower's hooks don't count, so holding sneak ends that player's ride on
            // this tick unless another thrower is found.
            if (plantOwner == worm || !plantOwner.m_6084_() || plantOwner.m_6144_()) {
                continue;
            }
            // The first thrower found in the entity query wins and other players' hooks are
            // ignored, so with two throwers which one rides depends on the query order.
            if (hitUUID != null && !hitUUID.equals(plantOwner.m_20148_())) {
                continue;
            }
            hitUUID = plantOwner.m_20148_();
            // Any hand other than the off hand counts as the main hand. Two main-hand hooks still
            // give one live hook and a straight ride.
            if (hook.getHandLaunchedFrom() == InteractionHand.OFF_HAND) {
                hasOffhand = true;
            } else {
                hasNormal = true;
            }
        }
        // At most 2, one per hand.
        int liveHooks = (hasNormal ? 1 : 0) + (hasOffhand ? 1 : 0);

        if (hitUUID == null || liveHooks == 0) {
            // Nothing planted in this worm any more.
            if (ride != null) {
                endRide(worm, ride);
            }
            return;
        }

        if (ride == null) {
            ride = new Ride();
            RIDES.put(wormUUID, ride);
        }
        ride.hooks = liveHooks;
        ride.ridingModeTicks = RIDING_MODE_TICKS;
        ride.rider = hitUUID;

        // The hook owner is looked up again in the server player list. If they have left or died,
        // the ride ends.
        ServerPlayer rider = level.m_7654_().m_6846_().m_11259_(hitUUID);
        if (rider == null || !rider.m_6084_()) {
            endRide(worm, ride);
            return;
        }

        // The rider is seated or pulled before the leap advances, on every tick the ride is valid.
        seatRider(worm, rider);

        // Leap cycle: count the leap down, then the recovery cooldown.
        if (ride.leapTime > 0) {
            ride.leapTime--;
            if (ride.leapTime == 0) {
                ride.leapRecovery = LEAP_RECOVERY_TICKS;
            }
        } else if (ride.leapRecovery > 0) {
            ride.leapRecovery--;
        }

        // Steering follows the rider's forward input, only with two hooks.
        float steerForward = ride.hooks >= 2 ? rider.f_20902_ * STEER_SCALE : 0.0F;
        int mode = ride.hooks >= 2 ? MODE_CONTROLLED : MODE_STRAIGHT;

        // The worm's own client gets the state every tick; trackers only when mode or leaping changes.
        GumWormRideStateMessage rideMsg = new GumWormRideStateMessage(
                wormUUID, mode, steerForward, ride.leapTime, ride.maxLeapTime);
        MorphNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> worm), rideMsg);
        boolean leaping = ride.leapTime > 0;
        // Trackers get a message only when the mode or the leaping flag changes. Steer and
        // leap-time updates reach only the worm's own client.
        if (mode != ride.syncedMode || leaping != ride.syncedLeaping) {
            ride.syncedMode = mode;
            ride.syncedLeaping = leaping;
            MorphNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> worm), rideMsg);
        }
    }

    /** Mount the rider on the riding segment once close, otherwise pull them toward it. */
    private static void seatRider(ServerPlayer worm, ServerPlayer rider) {
        GumWormSegmentEntity segment = ridingSegment(worm);
        if (segment == null) {
            return;
        }
        // Already seated on the riding segment, so there is nothing to do.
        if (rider.m_20202_() == segment) {
            return;
        }
        Vec3 target = segment.getRiderPosition(rider);
        Vec3 toTarget = target.m_82546_(rider.m_20182_());
        // Within four blocks of the seat the rider mounts immediately.
        if (toTarget.m_82553_() < MOUNT_DISTANCE) {
            rider.m_20329_(segment);
        } else {
            // Pull inward with 0.8 momentum decay; the pull is capped at one block per tick.
            Vec3 dir = toTarget.m_82553_() >= 1.0 ? toTarget.m_82541_() : toTarget;
            rider.m_20256_(rider.m_20184_().m_82490_(0.8).m_82549_(dir));
            // Marks the velocity change so it is sent to the rider's client.
            rider.f_19864_ = true;
        }
    }

    private static GumWormSegmentEntity ridingSegment(ServerPlayer worm) {
        List<GumWormSegmentEntity> body = GumWormAbilities.segmentsOf(worm);
        if (body.isEmpty()) {
            return null;
        }
        // A body shorter than four segments seats the rider on its last segment.
        return body.get(Math.min(RIDING_SEGMENT_INDEX, body.size() - 1));
    }

    // === notification helpers ===

    /** Start a leap of the steered worm if it is off cooldown; longer for a higher {@code charge}. */
    public static void onPlayerJump(Player worm, int charge) {
        Ride ride = RIDES.get(worm.m_20148_());
        // Only a steered worm (two hooks) that is neither leaping nor recovering can start a leap.
        if (ride == null || !isValidRider(worm) || ride.leapTime > 0 || ride.leapRecovery > 0) {
            return;
        }
        // A charge of 50 gives ceil(10) + 14 = 24 ticks. A charge of 0 gives 14 ticks.
        int leapFor = (int) Math.ceil(charge * LEAP_CHARGE_SCALE) + LEAP_BASE_TICKS;
        ride.leapTime = leapFor;
        ride.maxLeapTime = leapFor;
        if (worm instanceof ServerPlayer head) {
            GumWormAbilities.playLeapCry(head);
        }
    }

    /** The rider attacked while seated on a worm they ride: make the worm bite. */
    public static void onRidingPlayerAttack(ServerPlayer rider) {
        if (!(rider.m_20202_() instanceof GumWormSegmentEntity segment)) {
            return;
        }
        Player worm = wormHeadOf(segment);
        // Only the player recorded as this worm's rider can trigger a bite. Someone else sitting
        // on the segment cannot.
        if (worm instanceof ServerPlayer head && isRidingMode(head)
                && rider.m_20148_().equals(riderOf(head.m_20148_()))) {
            GumWormAbilities.requestBite(head);
        }
    }

    /** End a ride: drop it, eject the rider and reset the clients. */
    private static void endRide(ServerPlayer worm, Ride ride) {
        // The entry is removed before ejecting, so queries made during the ejection already see no
        // ride.
        RIDES.remove(worm.m_20148_());
        GumWormSegmentEntity segment = ridingSegment(worm);
        if (segment != null) {
            segment.m_20153_();
        }
        // Trackers only need the reset if they were told about the ride.
        if (ride.syncedMode != MODE_FREE) {
            MorphNetwork.CHANNEL.send(
                    PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> worm),
                    new GumWormRideStateMessage(worm.m_20148_(), MODE_FREE, 0.0F, 0, 0));
        } else {
            MorphNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> worm),
                    new GumWormRideStateMessage(worm.m_20148_(), MODE_FREE, 0.0F, 0, 0));
        }
    }

    /** Sync a worm's ride state to one viewing player. */
    public static void syncTo(ServerPlayer viewer, ServerPlayer worm) {
        Ride ride = RIDES.get(worm.m_20148_());
        // A worm with no ride sends nothing, and the viewer keeps its default free state.
        if (ride == null) {
            return;
        }
        MorphNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> viewer),
                new GumWormRideStateMessage(worm.m_20148_(),
                        mode(worm), 0.0F, ride.leapTime, ride.maxLeapTime));
    }

    /** Drop a worm's ride, eject the rider and reset the worm and its trackers. */
    public static void clear(ServerPlayer worm) {
        Ride ride = RIDES.remove(worm.m_20148_());
        if (ride != null) {
            GumWormSegmentEntity segment = ridingSegment(worm);
            if (segment != null) {
                segment.m_20153_();
            }
            MorphNetwork.CHANNEL.send(
                    PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> worm),
                    new GumWormRideStateMessage(worm.m_20148_(), MODE_FREE, 0.0F, 0, 0));
        }
    }

    /** The gum-worm-morphed player heading a segment, if any. */
    public static Player wormHeadOf(Entity segment) {
        if (segment instanceof GumWormSegmentEntity body
                && body.getHeadEntity() instanceof Player head
                && MorphQuery.getType(head) == MorphType.GUM_WORM) {
            return head;
        }
        return null;
    }
}
