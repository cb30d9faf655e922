package com.talmetix.acmorph.server;

import com.github.alexmodguy.alexscaves.server.item.ACItemRegistry;
import com.talmetix.acmorph.MorphType;
import com.talmetix.acmorph.network.MorphNetwork;
import com.talmetix.acmorph.network.SubterranodonRideStateMessage;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.protocol.game.ClientboundSetPassengersPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.PacketDistributor;

/**
 * Server side of riding a morphed Subterranodon: taming by feeding, mounting, bucking and the ride state
 * mirrored to clients.
 *
 * All state is keyed by the mount's own UUID.
 */
public final class SubterranodonRiding {

    /** Odds of a trilocaris tail taming a feral Subterranodon - one in this many. */
    private static final int TAME_CHANCE = 3;
    /** Health restored by a trilocaris tail, raw or cooked. */
    private static final float FEED_HEAL = 2.0f;
    /** How long (ticks) a bucked rider is barred from remounting. */
    private static final int BUCK_LOCKOUT_TICKS = 200;
    /** Ridden top speed = lone-tuned flying speed times this. */
    private static final float RIDDEN_SPEED_SCALE = 2.5f;
    /** Ticks a descend push holds the drop. */
    private static final int DESCEND_TICKS = 10;

    private static final class Stable {
        /** A null owner is a feral. */
        UUID owner;
        /** Drive direction, copied from the rider's yaw/pitch every ridden tick. */
        float driveYaw;
        float drivePitch;
        /** Ticks left in a held descend push. */
        int descendTicks;
        /** Ticks spent under the current rider. */
        int timeVehicle;
        /** The unridden flying speed, cached while ridden; {@code NaN} otherwise. */
        float loneFlyingSpeed = Float.NaN;
        boolean syncedRidden;
        /** Who last bucked this one, and until which game-tick they are barred from remounting. */
        UUID buckedRider;
        long buckedUntil;
    }

    /**
     * Entries last until one of the clear methods removes them; nothing else evicts them.
     */
    private static final Map<UUID, Stable> STABLES = new ConcurrentHashMap<>();

    private SubterranodonRiding() {}

    public static boolean isTamed(UUID mount) {
        Stable stable = STABLES.get(mount);
        return stable != null && stable.owner != null;
    }

    private static boolean isOwner(Stable stable, Player player) {
        return stable.owner != null && stable.owner.equals(player.m_20148_());
    }

    public static boolean isOwnedBy(UUID mount, Player player) {
        Stable stable = STABLES.get(mount);
        return stable != null && isOwner(stable, player);
    }

    private static Stable state(Player mount) {
        return STABLES.computeIfAbsent(mount.m_20148_(), id -> new Stable());
    }

    /** The Subterranodon a player currently rides, or {@code null}. */
    public static ServerPlayer mountOf(ServerPlayer rider) {
        // Null when the rider sits on anything other than a player morphed as a Subterranodon, so
        // the key handlers then do nothing.
        return rider.m_20202_() instanceof ServerPlayer mount
                && MorphManager.getType(mount) == MorphType.SUBTERRANODON ? mount : null;
    }

    /** The live drive yaw a rider is guiding a mount with, or {@code null} when unridden. */
    public static Float driveYaw(UUID mount) {
        Stable stable = STABLES.get(mount);
        // Null until the first ridden tick has synced, even if a rider is already aboard.
        return stable != null && stable.syncedRidden ? stable.driveYaw : null;
    }

    public static boolean isRidden(ServerPlayer mount) {
        return mount.m_146895_() instanceof Player;
    }

    /** Whether a ridden mount is pushed forward only weakly, has only just been mounted, or is on the ground. */
    public static boolean isSlowRidden(ServerPlayer mount) {
        Stable stable = STABLES.get(mount.m_20148_());
        return stable != null && mount.m_146895_() instanceof Player rider
                && (rider.f_20902_ < 0.3f || stable.timeVehicle < 10 || mount.m_20096_());
    }

    /**
     * A right-click by another player. A trilocaris tail the mount accepts feeds it (heal, and a
     * 1-in-{@link #TAME_CHANCE} tame of a feral). Otherwise the owner mounts a free mount, unless it
     * bucked them recently.
     */
    public static boolean interact(ServerPlayer mount, ServerPlayer other, ItemStack stack, InteractionHand hand) {
        if (MorphManager.getType(mount) != MorphType.SUBTERRANODON) {
            return false;
        }
        if (isFood(stack) && MorphFeeding.accepts(mount, isTamed(mount.m_20148_()))) {
            feedTail(mount, other, stack);
            return true;
        }
        // only the owner, standing free, may mount a mount that carries nobody and rides nothing.
        Stable stable = STABLES.get(mount.m_20148_());
        // The owner must be standing and riding nothing, and the mount must ride nothing and carry
        // nobody.
        if (stable == null || !isOwner(stable, other) || other.m_6144_() || other.m_20159_()
                || mount.m_20159_() || mount.m_20160_()) {
            return false;
        }
        // a mount that bucked this rider off refuses them until the lockout runs out.
        long panic = stable.buckedRider != null && stable.buckedRider.equals(other.m_20148_())
                ? stable.buckedUntil - mount.m_9236_().m_46467_() : 0;
        if (panic > 0) {
            // True even though nobody mounts, so the refused click is still taken as handled.
            return true;
        }
        if (other.m_20329_(mount)) {
            // lift the mount by the rider's height so the rider sits clear of the ground.
            mount.m_6021_(mount.m_20185_(), mount.m_20186_() + other.m_20206_() + 0.5, mount.m_20189_());
            return true;
        }
        return false;
    }

    public static boolean isFood(ItemStack stack) {
        return stack.m_150930_(ACItemRegistry.TRILOCARIS_TAIL.get())
                || stack.m_150930_(ACItemRegistry.COOKED_TRILOCARIS_TAIL.get());
    }

    /**
     * Heal the mount, and - when it has no owner yet - roll its tame, making the feeder the owner. The fed
     * tail is consumed whether or not the tame took, unless the feeder is in creative.
     */
    private static void feedTail(ServerPlayer mount, ServerPlayer other, ItemStack stack) {
        mount.m_5634_(FEED_HEAL);
        Stable stable = state(mount);
        // The roll gives 0, 1 or 2, so only 0 tames, a one-in-three chance. An already owned mount
        // never rolls, and its owner is never replaced.
        boolean tamed = stable.owner == null && mount.m_217043_().m_188503_(TAME_CHANCE) == 0;
        if (tamed) {
            stable.owner = other.m_20148_();
        }
        // Hearts for a fresh tame or an already owned mount; smoke only when a feral's roll
        // failed.
        spawnTameParticles(mount, tamed || stable.owner != null);
        spawnFeedParticles(mount, stack);
        // The tail is used up whether or not the tame took; only creative feeders keep it.
        if (!other.m_150110_().f_35937_) {
            stack.m_41774_(1);
        }
    }

    /** Hearts when the mount is tamed, smoke when it is still feral. */
    private static void spawnTameParticles(ServerPlayer mount, boolean success) {
        if (!(mount.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        for (int i = 0; i < 7; i++) {
            level.m_8767_(success ? ParticleTypes.f_123750_ : ParticleTypes.f_123762_, mount.m_20208_(1.0),
                    mount.m_20187_() + 0.5, mount.m_20262_(1.0), 1,
                    mount.m_217043_().m_188583_() * 0.02, mount.m_217043_().m_188583_() * 0.02,
                    mount.m_217043_().m_188583_() * 0.02, 0.02);
        }
    }

    /** The eaten tail crumbling around the mount's head. */
    private static void spawnFeedParticles(ServerPlayer mount, ItemStack stack) {
        if (!(mount.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        for (int i = 0; i < 4 + mount.m_217043_().m_188503_(3); i++) {
            level.m_8767_(new ItemParticleOption(ParticleTypes.f_123752_, stack), mount.m_20208_(0.8F),
                    mount.m_20187_(), mount.m_20262_(0.8F), 0, 0.0, 0.0, 0.0, 0.0);
        }
    }

    /** Throw the rider off and bar them from remounting for a while. Does nothing unless a player rides. */
    public static void buck(ServerPlayer mount) {
        if (MorphManager.getType(mount) != MorphType.SUBTERRANODON
                || !(mount.m_146895_() instanceof ServerPlayer rider)) {
            return;
        }
        Stable stable = state(mount);
        stable.buckedRider = rider.m_20148_();
        // With BUCK_LOCKOUT_TICKS at 200, the bar lasts 10 seconds at 20 ticks per second.
        stable.buckedUntil = mount.m_9236_().m_46467_() + BUCK_LOCKOUT_TICKS;
        endRide(mount);
    }

    /** The rider asked to climb - passed on to the mount's own climb. */
    public static void onRiderClimbKey(ServerPlayer rider) {
        ServerPlayer mount = mountOf(rider);
        if (mount != null) {
            SubterranodonAbilities.requestClimb(mount);
        }
    }

    /** The rider asked to descend: hold the mount's drop for a few ticks. */
    public static void onRiderDescendKey(ServerPlayer rider) {
        ServerPlayer mount = mountOf(rider);
        if (mount == null) {
            return;
        }
        // A repeated press restarts the count at DESCEND_TICKS rather than adding to it. The count
        // only runs down on ridden ticks.
        state(mount).descendTicks = DESCEND_TICKS;
    }

    /**
     * Run every tick of a morphed Subterranodon. While ridden it forces flight, follows the rider's look,
     * scales up the flying speed and mirrors the ride state; once the rider leaves, it resets all of that.
     */
    public static void tick(ServerPlayer mount) {
        Stable stable = STABLES.get(mount.m_20148_());
        // A Stable is only created by feeding, bucking or a descend key, and mounting needs an
        // owner set by feeding, so a mount without one cannot be carrying a rider that was mounted
        // through interact.
        if (stable == null) {
            return;
        }
        if (mount.m_146895_() instanceof ServerPlayer rider) {
            SubterranodonAbilities.forceFlight(mount);
            stable.timeVehicle++;
            stable.driveYaw = rider.m_146908_();
            stable.drivePitch = rider.m_146909_();
            if (stable.descendTicks > 0) {
                stable.descendTicks--;
            }
            // cache the unridden flying speed the first ridden tick so it can be put back, then ride at a
            // multiple of it.
            if (Float.isNaN(stable.loneFlyingSpeed)) {
                stable.loneFlyingSpeed = mount.m_150110_().m_35942_();
            }
            float ridden = stable.loneFlyingSpeed * RIDDEN_SPEED_SCALE;
            // Resent only when the value differs, so the ability update goes out once per ride
            // rather than every tick.
            if (mount.m_150110_().m_35942_() != ridden) {
                mount.m_150110_().m_35943_(ridden);
                mount.m_6885_();
            }
            // tell the mount's own client about its passenger once per ride.
            if (!stable.syncedRidden) {
                stable.syncedRidden = true;
                syncPassengersToMount(mount);
            }
            broadcastRide(mount, true, stable.driveYaw, stable.drivePitch, rider.f_20900_, rider.f_20902_);
        } else if (stable.syncedRidden) {
            stable.syncedRidden = false;
            stable.descendTicks = 0;
            stable.timeVehicle = 0;
            restoreFlyingSpeed(mount, stable);
            syncPassengersToMount(mount);
            broadcastRide(mount, false, mount.m_146908_(), mount.m_146909_(), 0, 0);
        }
    }

    /** Put a mount back to its cached unridden flying speed, once nobody rides it. */
    private static void restoreFlyingSpeed(ServerPlayer mount, Stable stable) {
        if (Float.isNaN(stable.loneFlyingSpeed)) {
            return;
        }
        float lone = stable.loneFlyingSpeed;
        stable.loneFlyingSpeed = Float.NaN;
        if (mount.m_150110_().m_35942_() != lone) {
            mount.m_150110_().m_35943_(lone);
            mount.m_6885_();
        }
    }

    /** Send the mount its own passenger list. */
    private static void syncPassengersToMount(ServerPlayer mount) {
        if (mount.m_9232_()) {
            return;
        }
        // The mount is itself a player, so its own client is sent the passenger list directly over
        // its connection.
        mount.f_8906_.m_9829_(new ClientboundSetPassengersPacket(mount));
    }

    /** Mirror ride state to the mount and anyone tracking it. */
    private static void broadcastRide(ServerPlayer mount, boolean ridden,
                                      float driveYaw, float drivePitch, float strafe, float forward) {
        Stable stable = STABLES.get(mount.m_20148_());
        // Climbing, descending and hovering are reported only while ridden, so an unridden message
        // always carries them as false.
        MorphNetwork.CHANNEL.send(
                PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> mount),
                new SubterranodonRideStateMessage(mount.m_20148_(), ridden, driveYaw, drivePitch,
                        strafe, forward, SubterranodonAbilities.getMeter(mount.m_20148_()),
                        ridden && SubterranodonAbilities.isClimbing(mount.m_20148_()),
                        ridden && stable != null && stable.descendTicks > 0,
                        ridden && SubterranodonAbilities.isRideHovering(mount.m_20148_())));
    }

    /** Send the ride state of {@code about} to one viewer. */
    public static void syncTo(ServerPlayer viewer, ServerPlayer about) {
        Stable stable = STABLES.get(about.m_20148_());
        // The ridden flag comes from the synced state, not from the passenger list, and this
        // one-off message always sends zero strafe and forward.
        boolean ridden = stable != null && stable.syncedRidden;
        MorphNetwork.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> viewer),
                new SubterranodonRideStateMessage(about.m_20148_(), ridden,
                        ridden ? stable.driveYaw : about.m_146908_(),
                        ridden ? stable.drivePitch : about.m_146909_(),
                        0, 0, SubterranodonAbilities.getMeter(about.m_20148_()),
                        ridden && SubterranodonAbilities.isClimbing(about.m_20148_()),
                        ridden && stable.descendTicks > 0,
                        ridden && SubterranodonAbilities.isRideHovering(about.m_20148_())));
    }

    /** Death: throw the rider off, keeping the owner. */
    public static void onDeath(ServerPlayer mount) {
        // The Stable is kept, so the owner and any buck lockout outlast the death.
        endRide(mount);
    }

    /** Throw the rider off and forget every trace of the mount. */
    public static void clear(ServerPlayer mount) {
        endRide(mount);
        // endRide runs first, while the Stable still exists, so the cached lone flying speed is
        // put back before the entry is dropped.
        STABLES.remove(mount.m_20148_());
    }

    /** Forget a mount by id alone. */
    public static void clear(UUID mount) {
        // Removes the entry only: riders and flying speed are left untouched.
        STABLES.remove(mount);
    }

    private static void endRide(ServerPlayer mount) {
        // Read before the passengers are ejected, since afterwards it is always false; only a
        // mount that really carried someone resends its passenger list and an unridden state.
        boolean wasRidden = mount.m_20160_();
        mount.m_20153_();
        Stable stable = STABLES.get(mount.m_20148_());
        if (stable != null) {
            stable.syncedRidden = false;
            stable.descendTicks = 0;
            stable.timeVehicle = 0;
            restoreFlyingSpeed(mount, stable);
        }
        if (wasRidden) {
            syncPassengersToMount(mount);
            broadcastRide(mount, false, mount.m_146908_(), mount.m_146909_(), 0, 0);
        }
    }
}
