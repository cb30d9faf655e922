package com.talmetix.acmorph.server;

import com.github.alexmodguy.alexscaves.server.item.ACItemRegistry;
import com.talmetix.acmorph.MorphType;
import com.talmetix.acmorph.network.AtlatitanRideStateMessage;
import com.talmetix.acmorph.network.MorphNetwork;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.protocol.game.ClientboundSetPassengersPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.PacketDistributor;

/**
 * Server-side Atlatitan riding state ({@link Stable} per morph player).
 *
 * <p>Rideability is granted by feeding a Serene Salad; it drains over
 * {@link #RIDEABLE_TICKS} ticks, dismounting the rider when it lapses. While
 * ridden, the mount's drive yaw follows the rider and is broadcast to
 * tracking clients.</p>
 */
public final class AtlatitanRiding {

    /** Ticks of rideability granted by one salad. */
    public static final int RIDEABLE_TICKS = 12_000;
    /** Health restored by a salad. */
    private static final float SALAD_NUTRITION = 5.0F;
    /** Fraction of the gap to the rider's yaw closed per tick while the rider moves. */
    private static final float DRIVE_TURN_RATE = 0.3F;
    /** After a buck, no remounting for 200 ticks. */
    private static final int BUCK_LOCKOUT_TICKS = 200;

    /** All per-mount runtime state: driving state + the ticking rideable budget. */
    private static final class Stable {
        /** Ticks of rideability left (0 = not rideable until the next salad). */
        int rideableFor;
        /** Yaw the mount is driven toward while ridden. */
        float driveYaw;
        /**
         * False until the first ridden tick seeds driveYaw from the mount. Cleared whenever a ride
         * ends so the next ride seeds it again.
         */
        boolean driveYawSet;
        /** Whether clients were last told the mount is ridden. */
        boolean syncedRidden;
        /** Game time until which the mount can't be mounted after a buck. */
        long unrideableUntil;
    }

    /**
     * Keyed by mount UUID. Only feedSalad and buck create entries; the read-only queries and tick
     * never do.
     */
    private static final Map<UUID, Stable> STABLES = new ConcurrentHashMap<>();

    private AtlatitanRiding() {}

    private static Stable state(ServerPlayer mount) {
        return STABLES.computeIfAbsent(mount.m_20148_(), id -> new Stable());
    }

    /** Ticks of rideability left. */
    public static int rideableFor(UUID mount) {
        Stable stable = STABLES.get(mount);
        return stable == null ? 0 : stable.rideableFor;
    }

    public static boolean isRidden(ServerPlayer mount) {
        Stable stable = STABLES.get(mount.m_20148_());
        return stable != null && stable.syncedRidden;
    }

    /** Whether the mount currently accepts a rider. */
    public static boolean canBeMounted(ServerPlayer mount) {
        Stable stable = STABLES.get(mount.m_20148_());
        // No entry means the mount was never fed, so it can't be mounted. The lockout test uses
        // >=: bucked at game time 1000, mountable again from 1200.
        return stable != null
                && stable.rideableFor > 0
                && mount.m_9236_().m_46467_() >= stable.unrideableUntil;
    }

    /** Drive yaw while ridden; null otherwise. */
    public static Float driveYaw(UUID mount) {
        Stable stable = STABLES.get(mount);
        // Boxed so callers get null when the mount isn't ridden.
        return stable != null && stable.syncedRidden ? stable.driveYaw : null;
    }

    public static ServerPlayer mountOf(ServerPlayer rider) {
        return rider.m_20202_() instanceof ServerPlayer mount
                && MorphManager.getType(mount) == MorphType.ATLATITAN ? mount : null;
    }

    /**
     * Another player right-clicks the mount: a Serene Salad feeds it (if the
     * mount accepts food), otherwise a rideable mount is mounted. Returns
     * whether the interaction was consumed.
     */
    public static boolean interact(ServerPlayer mount, ServerPlayer other, ItemStack stack, InteractionHand hand) {
        if (MorphManager.getType(mount) != MorphType.ATLATITAN) return false;
        if (stack.m_150930_(ACItemRegistry.SERENE_SALAD.get())) {
            // A refused salad ends the interaction here and never falls through to mounting.
            if (!MorphFeeding.accepts(mount, rideableFor(mount.m_20148_()) > 0)) {
                return false;
            }
            return feedSalad(mount, other, stack, hand);
        }
        if (canBeMounted(mount) && !other.m_6144_()
                && !other.m_20159_() && !mount.m_20159_() && !mount.m_20160_()) {
            return other.m_20329_(mount);
        }
        return false;
    }

    /** Throws off the rider and blocks remounting for {@link #BUCK_LOCKOUT_TICKS}. */
    public static void buck(ServerPlayer mount) {
        if (MorphManager.getType(mount) != MorphType.ATLATITAN || !mount.m_20160_()) {
            return;
        }
        Stable stable = state(mount);
        stable.unrideableUntil = mount.m_9236_().m_46467_() + BUCK_LOCKOUT_TICKS;
        endRide(mount);
    }

    /**
     * Resets the budget to RIDEABLE_TICKS rather than adding to it, so a second salad does not
     * stack.
     */
    private static boolean feedSalad(ServerPlayer mount, ServerPlayer other, ItemStack stack, InteractionHand hand) {
        Stable stable = state(mount);
        stable.rideableFor = RIDEABLE_TICKS;
        mount.m_5634_(SALAD_NUTRITION);
        // The remainder is read before m_41774_ changes the stack.
        ItemStack remainder = stack.getCraftingRemainingItem();
        if (!other.m_150110_().f_35937_) {
            stack.m_41774_(1);
        }
        if (!remainder.m_41619_() && !other.m_150109_().m_36054_(remainder.m_41777_())) {
            other.m_36176_(remainder.m_41777_(), false);
        }
        // Keeps the current ridden flag and yaw but zeroes the inputs. This is how clients learn
        // the new rideableFor.
        broadcastRide(mount, stable, stable.syncedRidden,
                stable.syncedRidden ? stable.driveYaw : mount.m_146908_(), 0.0F, 0.0F, 0.0F);
        return true;
    }

    /** Per-server-tick update: count down the budget and drive the steering state. */
    public static void tick(ServerPlayer mount) {
        Stable stable = STABLES.get(mount.m_20148_());
        if (stable == null) {
            return;
        }
        // The > 0 guard keeps the counter from going below zero. The countdown runs before
        // steering: if endRide fires and m_146895_ then yields no ServerPlayer, syncedRidden is
        // already false and the else branch sends no second broadcast.
        if (stable.rideableFor > 0 && --stable.rideableFor == 0 && mount.m_20160_()) {
            endRide(mount);
        }
        if (mount.m_146895_() instanceof ServerPlayer rider) {
            if (!stable.driveYawSet) {
                stable.driveYaw = mount.f_20883_;
                stable.driveYawSet = true;
            }
            // Ease toward the rider's yaw while the rider is moving.
            if (rider.f_20902_ != 0.0F || rider.f_20900_ != 0.0F) {
                stable.driveYaw += Mth.m_14177_(rider.m_146908_() - stable.driveYaw) * DRIVE_TURN_RATE;
            }
            // The passenger sync goes out only on the change to ridden, while the ride state is
            // broadcast on every ridden tick.
            if (!stable.syncedRidden) {
                stable.syncedRidden = true;
                syncPassengersToMount(mount);
            }
            broadcastRide(mount, stable, true, stable.driveYaw, rider.f_20900_, rider.f_20902_, rider.m_146909_());
        } else if (stable.syncedRidden) {
            stable.syncedRidden = false;
            stable.driveYawSet = false;
            syncPassengersToMount(mount);
            broadcastRide(mount, stable, false, mount.m_146908_(), 0.0F, 0.0F, 0.0F);
        }
    }

    /** Sends the mount's own client its current passengers; skipped once it has disconnected. */
    private static void syncPassengersToMount(ServerPlayer mount) {
        if (mount.m_9232_()) {
            return;
        }
        mount.f_8906_.m_9829_(new ClientboundSetPassengersPacket(mount));
    }

    /** Ejects the rider and tells clients the mount is no longer ridden. */
    private static void endRide(ServerPlayer mount) {
        // Captured before m_20153_ so the sync below reflects the state on entry.
        boolean wasRidden = mount.m_20160_();
        mount.m_20153_();
        Stable stable = STABLES.get(mount.m_20148_());
        if (stable != null) {
            stable.syncedRidden = false;
            // Invalidate the driveYaw snapshot so the next ride re-snapshots from the mount's CURRENT facing instead
            // of reusing a stale value from when its previous rider last drove the mount — see the re-seed in tick().
            stable.driveYawSet = false;
        }
        if (wasRidden) {
            syncPassengersToMount(mount);
            // With no entry, a fresh Stable is used, so clients receive rideableFor 0.
            broadcastRide(mount, stable == null ? new Stable() : stable, false, mount.m_146908_(), 0.0F, 0.0F, 0.0F);
        }
    }

    /** Rider pressed the stomp key: turn the mount to the rider's head yaw and request a stomp. */
    public static void onRiderStompKey(ServerPlayer rider) {
        ServerPlayer mount = mountOf(rider);
        if (mount == null) {
            return;
        }
        Stable stable = STABLES.get(mount.m_20148_());
        // Ignored unless the ride has been synced. driveYaw is set to the head yaw so the next
        // tick's easing starts from there.
        if (stable != null && stable.syncedRidden) {
            stable.driveYaw = rider.m_6080_();
            mount.m_146922_(rider.m_6080_());
            mount.m_5618_(rider.m_6080_());
            AtlatitanAbilities.requestStomp(mount);
        }
    }

    /** Sends a mount's current ride state to one viewer. */
    public static void syncTo(ServerPlayer viewer, ServerPlayer about) {
        Stable stable = STABLES.get(about.m_20148_());
        if (stable == null) {
            return;
        }
        // No entry means nothing is sent. Inputs are zero because this is a snapshot, not live
        // steering.
        MorphNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> viewer),
                new AtlatitanRideStateMessage(about.m_20148_(), stable.syncedRidden,
                        stable.syncedRidden ? stable.driveYaw : about.m_146908_(),
                        0.0F, 0.0F, 0.0F, stable.rideableFor));
    }

    private static void broadcastRide(ServerPlayer mount, Stable stable,
                                      boolean ridden, float driveYaw, float strafe, float forward, float pitch) {
        // TRACKING_ENTITY_AND_SELF includes the mount's own client. rideableFor always comes from
        // the stable passed in.
        MorphNetwork.CHANNEL.send(
                PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> mount),
                new AtlatitanRideStateMessage(mount.m_20148_(), ridden,
                        driveYaw, strafe, forward, pitch, stable.rideableFor));
    }

    /** Ends any ride and drops all of this mount's state. */
    public static void clear(ServerPlayer mount) {
        // endRide runs first so it still finds the entry and clears its flags before the entry is
        // removed.
        endRide(mount);
        clear(mount.m_20148_());
    }

    public static void clear(UUID mount) {
        // Drops the state without ending a ride or notifying clients.
        STABLES.remove(mount);
    }
}
