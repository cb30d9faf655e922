/*
 * Keeps per-mount taming, riding and buck state for players morphed into a Tremorzilla, in a
 * static map keyed by the mount's UUID. Feeding a waste drum starts a chew through
 * TremorzillaAbilities; tick counts it down, and swallowDrum then heals the mount and may make the
 * feeder its owner. Only the owner may ride, subject to a buck lockout. While the mount is ridden,
 * tick steers a drive yaw from rider input unless the mount is whipping, sends the meter to the
 * rider, and sends ride state, including rider pitch, to the mount and its trackers. endRide,
 * buck, onDeath and clear reset the ride state.
 */
package com.talmetix.acmorph.server;

import com.github.alexmodguy.alexscaves.server.block.ACBlockRegistry;
import com.talmetix.acmorph.MorphType;
import com.talmetix.acmorph.network.MorphNetwork;
import com.talmetix.acmorph.network.TremorzillaMeterMessage;
import com.talmetix.acmorph.network.TremorzillaRideStateMessage;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.protocol.game.ClientboundSetPassengersPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.PacketDistributor;

public final class TremorzillaRiding {

    /**
     * Swallows before this count never tame; from this one on, each swallow rolls for taming.
     */
    private static final int TAME_ATTEMPTS_ROLL_FROM = 4;
    /**
     * Taming succeeds when m_188503_ with this bound returns 0; no attempt count guarantees it.
     */
    private static final int TAME_ROLL_BOUND = 3;
    /**
     * Countdown set at feeding; the drum is swallowed on the 34th tick call after that.
     */
    private static final int CHEW_SWALLOW_TICK = 34;
    private static final float DRUM_NUTRITION = 5.0F;
    private static final int BUCK_LOCKOUT_TICKS = 200;
    private static final float DRIVE_TURN_RATE = 0.3F;

    private static final class Stable {
        UUID owner;
        int tameAttempts;
        /**
         * chewTicks counts down in tick; feeder holds who gave the drum being chewed and is
         * cleared on swallowing.
         */
        int chewTicks;
        UUID feeder;
        boolean syncedRidden;
        float driveYaw;
        boolean driveYawSet;
        UUID buckedRider;
        long buckedUntil;
    }

    /**
     * Records survive onDeath and are removed only by the clear methods.
     */
    private static final Map<UUID, Stable> STABLES = new ConcurrentHashMap<>();

    private TremorzillaRiding() {
    }

    public static boolean isTamed(UUID mount) {
        Stable stable = STABLES.get(mount);
        return stable != null && stable.owner != null;
    }

    public static boolean isOwnedBy(UUID mount, Player player) {
        Stable stable = STABLES.get(mount);
        return stable != null && stable.owner != null && stable.owner.equals(player.m_20148_());
    }

    public static boolean isRidden(ServerPlayer mount) {
        return mount.m_146895_() instanceof Player;
    }

    public static ServerPlayer mountOf(ServerPlayer rider) {
        return rider.m_20202_() instanceof ServerPlayer mount
                && MorphManager.getType(mount) == MorphType.TREMORZILLA
                ? mount : null;
    }

    public static Float driveYaw(UUID mount) {
        Stable stable = STABLES.get(mount);
        return stable != null && stable.syncedRidden ? stable.driveYaw : null;
    }

    private static Stable state(Player mount) {
        return STABLES.computeIfAbsent(mount.m_20148_(), id -> new Stable());
    }

    public static boolean interact(ServerPlayer mount, ServerPlayer other, ItemStack stack, InteractionHand hand) {
        if (MorphManager.getType(mount) != MorphType.TREMORZILLA) {
            return false;
        }
        // A drum never falls through to the riding check: the interaction is handled only if
        // MorphFeeding accepts and feedDrum succeeds, and returns false otherwise.
        if (stack.m_150930_(ACBlockRegistry.WASTE_DRUM.get().m_5456_())) {
            return MorphFeeding.accepts(mount, isTamed(mount.m_20148_()))
                    && feedDrum(mount, other, stack);
        }
        Stable stable = STABLES.get(mount.m_20148_());
        // Riding needs a record owned by this player, and the ride is refused if any of the listed
        // checks on either player is true.
        if (stable == null || stable.owner == null || !stable.owner.equals(other.m_20148_())
                || other.m_6144_() || other.m_20159_() || mount.m_20159_() || mount.m_20160_()) {
            return false;
        }
        // The lockout applies only to the bucked rider. For example, a buck at game time 500 gives
        // buckedUntil 700, so at 650 the ride is refused and from 700 on it is allowed.
        long remaining = stable.buckedRider != null && stable.buckedRider.equals(other.m_20148_())
                ? stable.buckedUntil - mount.m_9236_().m_46467_() : 0L;
        // A recently bucked rider is refused, but the interaction still counts as handled
        if (remaining > 0L) {
            return true;
        }
        return other.m_20329_(mount);
    }

    /**
     * The drum is taken only when startChew accepts; a new feed resets the countdown to
     * CHEW_SWALLOW_TICK and replaces the feeder.
     */
    private static boolean feedDrum(ServerPlayer mount, ServerPlayer other, ItemStack stack) {
        if (!TremorzillaAbilities.startChew(mount)) {
            return false;
        }
        Stable stable = state(mount);
        stable.chewTicks = CHEW_SWALLOW_TICK;
        stable.feeder = other.m_20148_();
        // One drum is consumed unless other's f_35937_ flag is set, and no item is given back.
        if (!other.m_150110_().f_35937_) {
            stack.m_41774_(1);
        }
        return true;
    }

    public static void onRiderAttackKey(ServerPlayer rider) {
        ServerPlayer mount = mountOf(rider);
        if (mount != null) {
            TremorzillaAbilities.requestAttack(mount, true);
        }
    }

    public static void onRiderBeamKey(ServerPlayer rider) {
        ServerPlayer mount = mountOf(rider);
        if (mount != null) {
            TremorzillaAbilities.requestBeam(mount, true);
        }
    }

    /**
     * feedDrum creates a record through state(), so a chew started there is always counted down
     * here.
     */
    public static void tick(ServerPlayer mount) {
        Stable stable = STABLES.get(mount.m_20148_());
        if (stable == null) {
            return;
        }
        // The drum is swallowed once the chew countdown runs out
        if (stable.chewTicks > 0 && --stable.chewTicks == 0) {
            swallowDrum(mount, stable);
        }
        if (mount.m_146895_() instanceof ServerPlayer rider) {
            MorphNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> rider),
                    new TremorzillaMeterMessage(mount.m_20148_(), TremorzillaAbilities.meterAmount(mount.m_20148_())));
            if (!stable.driveYawSet) {
                stable.driveYaw = mount.f_20883_;
                stable.driveYawSet = true;
            }
            // Steering is frozen while TremorzillaAbilities reports the mount whipping; otherwise
            // 30 percent of the gap after Mth.m_14177_ is closed on each tick with input.
            if ((rider.f_20902_ != 0.0F || rider.f_20900_ != 0.0F)
                    && !TremorzillaAbilities.isWhipping(mount.m_20148_())) {
                stable.driveYaw += Mth.m_14177_(rider.m_146908_() - stable.driveYaw) * DRIVE_TURN_RATE;
            }
            if (!stable.syncedRidden) {
                stable.syncedRidden = true;
                syncPassengersToMount(mount);
            }
            // Rider pitch from m_146909_ is sent with the yaw and inputs, while the unridden
            // broadcasts send 0.
            broadcastRide(mount, true, stable.driveYaw, rider.f_20900_, rider.f_20902_, rider.m_146909_());
        } else if (stable.syncedRidden) {
            stable.syncedRidden = false;
            stable.driveYawSet = false;
            syncPassengersToMount(mount);
            broadcastRide(mount, false, mount.m_146908_(), 0.0F, 0.0F, 0.0F);
        }
    }

    /**
     * feeder is cleared first, so each drum heals at most once and a swallow with no feeder does
     * nothing.
     */
    private static void swallowDrum(ServerPlayer mount, Stable stable) {
        UUID feederId = stable.feeder;
        stable.feeder = null;
        if (feederId == null) {
            return;
        }
        mount.m_5634_(DRUM_NUTRITION);
        // An owned mount just heals and shows success particles; ownership never changes here.
        if (stable.owner != null) {
            spawnTameParticles(mount, true);
            return;
        }
        stable.tameAttempts++;
        // Example: the first three untamed swallows never tame; from the fourth on, each tames if
        // the roll hits 0, and the owner becomes whoever fed that drum.
        boolean tamed = stable.tameAttempts >= TAME_ATTEMPTS_ROLL_FROM
                && mount.m_217043_().m_188503_(TAME_ROLL_BOUND) == 0;
        if (tamed) {
            stable.owner = feederId;
        }
        spawnTameParticles(mount, tamed);
    }

    private static void spawnTameParticles(ServerPlayer mount, boolean success) {
        if (!(mount.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        for (int i = 0; i < 7; i++) {
            level.m_8767_(success ? ParticleTypes.f_123750_ : ParticleTypes.f_123762_,
                    mount.m_20208_(1.0D), mount.m_20187_() + 0.5D, mount.m_20262_(1.0D), 1,
                    mount.m_217043_().m_188583_() * 0.02D,
                    mount.m_217043_().m_188583_() * 0.02D,
                    mount.m_217043_().m_188583_() * 0.02D, 0.02D);
        }
    }

    /**
     * Skipped when m_9232_ is true; otherwise only the mount's own connection gets the passenger
     * packet.
     */
    private static void syncPassengersToMount(ServerPlayer mount) {
        if (mount.m_9232_()) {
            return;
        }
        mount.f_8906_.m_9829_(new ClientboundSetPassengersPacket(mount));
    }

    private static void broadcastRide(ServerPlayer mount, boolean ridden, float driveYaw,
                                      float strafe, float forward, float pitch) {
        MorphNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> mount),
                new TremorzillaRideStateMessage(mount.m_20148_(), ridden, driveYaw, strafe, forward, pitch));
    }

    /**
     * Snapshot for one viewer based on syncedRidden, with strafe, forward and pitch zeroed.
     */
    public static void syncTo(ServerPlayer viewer, ServerPlayer about) {
        Stable stable = STABLES.get(about.m_20148_());
        boolean ridden = stable != null && stable.syncedRidden;
        MorphNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> viewer),
                new TremorzillaRideStateMessage(about.m_20148_(), ridden,
                        ridden ? stable.driveYaw : about.m_146908_(), 0.0F, 0.0F, 0.0F));
    }

    /**
     * Requires a Tremorzilla with a ServerPlayer as its m_146895_; the lockout is stored before
     * endRide runs.
     */
    public static void buck(ServerPlayer mount) {
        if (MorphManager.getType(mount) != MorphType.TREMORZILLA
                || !(mount.m_146895_() instanceof ServerPlayer rider)) {
            return;
        }
        Stable stable = state(mount);
        stable.buckedRider = rider.m_20148_();
        stable.buckedUntil = mount.m_9236_().m_46467_() + BUCK_LOCKOUT_TICKS;
        endRide(mount);
    }

    /**
     * Keeps the record, so ownership, tame progress, a pending chew and any lockout outlive death.
     */
    public static void onDeath(ServerPlayer mount) {
        endRide(mount);
    }

    public static void clear(ServerPlayer mount) {
        endRide(mount);
        STABLES.remove(mount.m_20148_());
    }

    /**
     * Removes the record only, with no passenger change or packets.
     */
    public static void clear(UUID mount) {
        STABLES.remove(mount);
    }

    private static void endRide(ServerPlayer mount) {
        // m_20160_ is read before m_20153_, so the sync and broadcast depend on the state before
        // that call; the flags are reset either way.
        boolean wasRidden = mount.m_20160_();
        mount.m_20153_();
        Stable stable = STABLES.get(mount.m_20148_());
        if (stable != null) {
            stable.syncedRidden = false;
            stable.driveYawSet = false;
        }
        if (wasRidden) {
            syncPassengersToMount(mount);
            broadcastRide(mount, false, mount.m_146908_(), 0.0F, 0.0F, 0.0F);
        }
    }
}
