/*
 * Keeps per-mount taming, riding and buck state for players morphed into a Tremorsaurus, in a
 * static map keyed by the mount's UUID. Serene salads fed through interact raise a tame counter
 * and can make the feeder the owner. Only the owner may then ride, unless a recent buck locks them
 * out. tick, called per mount, seeds and steers a drive yaw from the rider's input, sends the
 * ability meter to the rider, and sends ride state to the mount and its trackers; syncedRidden
 * limits the passenger packet to the start and end of a ride. endRide, buck, onDeath and clear
 * reset that ride state.
 */
package com.talmetix.acmorph.server;

import com.github.alexmodguy.alexscaves.server.item.ACItemRegistry;
import com.github.alexmodguy.alexscaves.server.potion.ACEffectRegistry;
import com.talmetix.acmorph.MorphType;
import com.talmetix.acmorph.network.MorphNetwork;
import com.talmetix.acmorph.network.TremorsaurusMeterMessage;
import com.talmetix.acmorph.network.TremorsaurusRideStateMessage;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.protocol.game.ClientboundSetPassengersPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.network.PacketDistributor;

public final class TremorsaurusRiding {

    /**
     * Up to this many salads can never tame; the coin flip applies only once tameAttempts exceeds
     * it.
     */
    private static final int TAME_ATTEMPTS_COIN_FLIP = 3;
    /**
     * Once tameAttempts exceeds this, taming succeeds whatever the random roll gives.
     */
    private static final int TAME_ATTEMPTS_CERTAIN = 8;
    private static final float SALAD_NUTRITION = 5.0F;
    /**
     * Lockout length in game-time ticks, added to the world's m_46467_ value when a rider is
     * bucked.
     */
    private static final int BUCK_LOCKOUT_TICKS = 200;
    /**
     * Fraction of the remaining yaw gap closed on each tick in which the rider gives input.
     */
    private static final float DRIVE_TURN_RATE = 0.3F;

    /**
     * Mutable per-mount record, created lazily by state(); owner stays null until taming succeeds,
     * and tameAttempts only grows while owner is null.
     */
    private static final class Stable {
        UUID owner;
        int tameAttempts;
        /**
         * True while the last sent ride state said ridden; its flips trigger the one-off passenger
         * packets in tick and endRide.
         */
        boolean syncedRidden;
        float driveYaw;
        /**
         * False until driveYaw is seeded at the start of a ride, and reset whenever a ride ends so
         * the next ride reseeds it.
         */
        boolean driveYawSet;
        /**
         * Only one bucked rider is remembered, and a later buck replaces it; buckedUntil is a
         * game-time tick.
         */
        UUID buckedRider;
        long buckedUntil;
    }

    /**
     * Records survive onDeath and are removed only by the two clear methods.
     */
    private static final Map<UUID, Stable> STABLES = new ConcurrentHashMap<>();

    private TremorsaurusRiding() {
    }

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

    /**
     * Unlike STABLES.get, this always creates the record, so it appears only on paths that write
     * state: feeding and bucking.
     */
    private static Stable state(Player mount) {
        return STABLES.computeIfAbsent(mount.m_20148_(), id -> new Stable());
    }

    /**
     * Returns null unless the rider's m_20202_ is a ServerPlayer currently morphed as a
     * Tremorsaurus, so the key handlers do nothing for any other vehicle.
     */
    public static ServerPlayer mountOf(ServerPlayer rider) {
        return rider.m_20202_() instanceof ServerPlayer mount
                && MorphManager.getType(mount) == MorphType.TREMORSAURUS
                ? mount : null;
    }

    public static boolean interact(ServerPlayer mount, ServerPlayer other, ItemStack stack, InteractionHand hand) {
        if (MorphManager.getType(mount) != MorphType.TREMORSAURUS) {
            return false;
        }
        Stable bonded = STABLES.get(mount.m_20148_());
        // Whether the mount takes food depends on MorphFeeding and on whether it already has an
        // owner; a salad is fed by anyone, owner or not.
        boolean feedable = MorphFeeding.accepts(mount, bonded != null && bonded.owner != null);
        if (stack.m_150930_(ACItemRegistry.SERENE_SALAD.get()) && feedable) {
            feedSalad(mount, other, stack);
            return true;
        }
        // Riding needs an existing record with this player as owner, and the ride is refused if
        // any of the listed checks on either player is true.
        Stable stable = bonded;
        if (stable == null || !isOwner(stable, other)
                || other.m_6144_() || other.m_20159_() || mount.m_20159_() || mount.m_20160_()) {
            return false;
        }
        // The lockout is computed only for the bucked rider. For example, a buck at game time 1000
        // gives buckedUntil 1200, so at 1150 remaining is 50 and the ride is refused, while at
        // 1200 it is 0 and allowed. Other players always get 0.
        long remaining = stable.buckedRider != null && stable.buckedRider.equals(other.m_20148_())
                ? stable.buckedUntil - mount.m_9236_().m_46467_() : 0L;
        // A recently bucked rider is refused, but the interaction still counts as handled
        if (remaining > 0L) {
            return true;
        }
        // The result of m_20329_ becomes the handled flag.
        return other.m_20329_(mount);
    }

    /**
     * Does nothing unless the mount is a Tremorsaurus with a ServerPlayer as its m_146895_; the
     * record is created if missing so the lockout is stored before endRide runs.
     */
    public static void buck(ServerPlayer mount) {
        if (MorphManager.getType(mount) != MorphType.TREMORSAURUS
                || !(mount.m_146895_() instanceof ServerPlayer rider)) {
            return;
        }
        Stable stable = state(mount);
        stable.buckedRider = rider.m_20148_();
        stable.buckedUntil = mount.m_9236_().m_46467_() + BUCK_LOCKOUT_TICKS;
        endRide(mount);
    }

    /**
     * Every feed, tamed or not, applies m_5634_ with SALAD_NUTRITION and m_21195_ with the STUNNED
     * effect; taming rolls happen only while the mount has no owner.
     */
    private static void feedSalad(ServerPlayer mount, ServerPlayer other, ItemStack stack) {
        mount.m_5634_(SALAD_NUTRITION);
        mount.m_21195_(ACEffectRegistry.STUNNED.get());
        Stable stable = state(mount);
        if (stable.owner == null) {
            stable.tameAttempts++;
            // Coin flip after a few salads, guaranteed after many
            boolean tamed = stable.tameAttempts > TAME_ATTEMPTS_COIN_FLIP
                    && mount.m_217043_().m_188503_(2) == 0
                    || stable.tameAttempts > TAME_ATTEMPTS_CERTAIN;
            if (tamed) {
                stable.owner = other.m_20148_();
            }
            spawnTameParticles(mount, tamed);
        }
        spawnFeedParticles(mount, stack);
        // With other's f_35937_ flag set, the salad is neither consumed nor swapped. Otherwise one
        // salad is removed and a new Items.f_42399_ stack goes to m_36356_, falling back to
        // m_36176_ when that returns false.
        if (!other.m_150110_().f_35937_) {
            stack.m_41774_(1);
            if (!other.m_36356_(new ItemStack(Items.f_42399_))) {
                other.m_36176_(new ItemStack(Items.f_42399_), true);
            }
        }
    }

    private static void spawnTameParticles(ServerPlayer mount, boolean success) {
        if (!(mount.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        // Seven particles are sent, each with count 1 and random offsets scaled by 0.02; nothing
        // is sent unless the mount is on a ServerLevel.
        for (int i = 0; i < 7; i++) {
            level.m_8767_(success ? ParticleTypes.f_123750_ : ParticleTypes.f_123762_,
                    mount.m_20208_(1.0D), mount.m_20187_() + 0.5D,
                    mount.m_20262_(1.0D), 1,
                    mount.m_217043_().m_188583_() * 0.02D,
                    mount.m_217043_().m_188583_() * 0.02D,
                    mount.m_217043_().m_188583_() * 0.02D, 0.02D);
        }
    }

    private static void spawnFeedParticles(ServerPlayer mount, ItemStack stack) {
        if (!(mount.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        // The random term sits in the loop condition, so it is redrawn on every check rather than
        // fixing the count once.
        for (int i = 0; i < 4 + mount.m_217043_().m_188503_(3); i++) {
            level.m_8767_(new ItemParticleOption(ParticleTypes.f_123752_, stack),
                    mount.m_20208_(0.8F), mount.m_20187_(), mount.m_20262_(0.8F),
                    0, 0.0D, 0.0D, 0.0D, 0.0D);
        }
    }

    public static void onRiderRoarKey(ServerPlayer rider) {
        ServerPlayer mount = mountOf(rider);
        if (mount != null) {
            TremorsaurusAbilities.requestRoar(mount, true);
        }
    }

    public static void onRiderAttackKey(ServerPlayer rider) {
        ServerPlayer mount = mountOf(rider);
        if (mount != null) {
            TremorsaurusAbilities.requestRiderAttack(mount, rider);
        }
    }

    /**
     * Tests the live passenger, unlike driveYaw and syncTo, which rely on syncedRidden.
     */
    public static boolean isRidden(ServerPlayer mount) {
        return mount.m_146895_() instanceof Player;
    }

    /**
     * Mounts with no record are skipped; interact only lets an owner ride, so any ridden mount
     * already has one.
     */
    public static void tick(ServerPlayer mount) {
        Stable stable = STABLES.get(mount.m_20148_());
        if (stable == null) {
            return;
        }
        if (mount.m_146895_() instanceof ServerPlayer rider) {
            MorphNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> rider),
                    new TremorsaurusMeterMessage(mount.m_20148_(), TremorsaurusAbilities.meterAmount(mount.m_20148_())));
            if (!stable.driveYawSet) {
                // Seeded from the mount's f_20883_ on the first ridden tick, so steering starts
                // from the mount's current heading.
                stable.driveYaw = mount.f_20883_;
                stable.driveYawSet = true;
            }
            // Steer gradually toward the rider's view while they are moving
            if (rider.f_20902_ != 0.0F || rider.f_20900_ != 0.0F) {
                // Example: if Mth.m_14177_ of the gap gives 40, driveYaw moves by 12 this tick,
                // closing 30 percent of the gap; without strafe or forward input the heading is
                // held.
                stable.driveYaw += Mth.m_14177_(rider.m_146908_() - stable.driveYaw) * DRIVE_TURN_RATE;
            }
            // The passenger packet goes out only on the switch into riding, while ride state is
            // broadcast every ridden tick.
            if (!stable.syncedRidden) {
                stable.syncedRidden = true;
                syncPassengersToMount(mount);
            }
            broadcastRide(mount, true, stable.driveYaw, rider.f_20900_, rider.f_20902_);
        } else if (stable.syncedRidden) {
            stable.syncedRidden = false;
            stable.driveYawSet = false;
            syncPassengersToMount(mount);
            broadcastRide(mount, false, mount.m_146908_(), 0.0F, 0.0F);
        }
    }

    /**
     * Skipped when m_9232_ is true; otherwise the mount's own connection gets a passenger packet
     * built from the mount.
     */
    private static void syncPassengersToMount(ServerPlayer mount) {
        if (mount.m_9232_()) {
            return;
        }
        mount.f_8906_.m_9829_(new ClientboundSetPassengersPacket(mount));
    }

    private static void broadcastRide(ServerPlayer mount, boolean ridden, float driveYaw, float strafe, float forward) {
        MorphNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> mount),
                new TremorsaurusRideStateMessage(mount.m_20148_(), ridden, driveYaw, strafe, forward));
    }

    /**
     * Sends one viewer a snapshot based on syncedRidden, with strafe and forward zeroed because no
     * live input is included.
     */
    public static void syncTo(ServerPlayer viewer, ServerPlayer about) {
        Stable stable = STABLES.get(about.m_20148_());
        boolean ridden = stable != null && stable.syncedRidden;
        MorphNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> viewer),
                new TremorsaurusRideStateMessage(about.m_20148_(), ridden, ridden ? stable.driveYaw : about.m_146908_(), 0.0F, 0.0F));
    }

    /**
     * Null means not ridden as of the last sync; the yaw is returned only while syncedRidden is
     * true.
     */
    public static Float driveYaw(UUID mount) {
        Stable stable = STABLES.get(mount);
        return stable != null && stable.syncedRidden ? stable.driveYaw : null;
    }

    /**
     * Ends the ride but keeps the record, so ownership, tame progress and any buck lockout outlive
     * death.
     */
    public static void onDeath(ServerPlayer mount) {
        endRide(mount);
    }

    /**
     * endRide runs before removal so its passenger sync and unridden broadcast still go out.
     */
    public static void clear(ServerPlayer mount) {
        endRide(mount);
        STABLES.remove(mount.m_20148_());
    }

    private static void endRide(ServerPlayer mount) {
        // m_20160_ is read before m_20153_, so the sync and broadcast below depend on the state
        // before that call; the flags are reset either way.
        boolean wasRidden = mount.m_20160_();
        mount.m_20153_();
        Stable stable = STABLES.get(mount.m_20148_());
        if (stable != null) {
            stable.syncedRidden = false;
            stable.driveYawSet = false;
        }
        if (wasRidden) {
            syncPassengersToMount(mount);
            broadcastRide(mount, false, mount.m_146908_(), 0.0F, 0.0F);
        }
    }

    /**
     * Drops only the record, without touching passengers or sending packets.
     */
    public static void clear(UUID mount) {
        STABLES.remove(mount);
    }
}
