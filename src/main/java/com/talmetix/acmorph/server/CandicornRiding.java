package com.talmetix.acmorph.server;

import com.github.alexmodguy.alexscaves.server.item.ACItemRegistry;
import com.talmetix.acmorph.MorphType;
import com.talmetix.acmorph.network.CandicornMeterMessage;
import com.talmetix.acmorph.network.CandicornStateMessage;
import com.talmetix.acmorph.network.MorphNetwork;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.protocol.game.ClientboundSetPassengersPacket;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.network.PacketDistributor;

/**
 * Riding a candicorn-morphed player (server-authoritative):
 *
 * <ul>
 *   <li>a caramel apple feeds the mount and may tame a wild one (1 in 3),</li>
 *   <li>a saddle saddles a tamed mount,</li>
 *   <li>the owner unsaddles it with shears, dropping the saddle,</li>
 *   <li>the owner mounts a saddled mount with a plain right-click,</li>
 *   <li>while mounted, the rider drives running, charging and dismounting.</li>
 * </ul>
 *
 * <p>Owners are kept in memory only. A death dismounts and unsaddles the mount
 * via {@link #onDeath}.</p>
 */
public final class CandicornRiding {

    /** A wild mount is tamed by one in this many caramel apples. */
    private static final int TAME_CHANCE = 3;
    /** Health restored by a caramel apple. */
    private static final float CARAMEL_APPLE_NUTRITION = 6f;

    /** Per-mount riding state, keyed by the mount's UUID. */
    private static final class Stable {
        /** The player who tamed the mount, or null while wild. */
        UUID owner;
        boolean saddled;
        boolean running;
        boolean syncedRidden;
    }

    private static final Map<UUID, Stable> STABLES = new ConcurrentHashMap<>();
    /** Riders whose current dismount was started by their own input. */
    private static final Set<UUID> RIDER_INITIATED_DISMOUNT = ConcurrentHashMap.newKeySet();

    private CandicornRiding() {}

    /** True while the mount is ridden and its rider has it running. */
    public static boolean isRideRunning(UUID mount) {
        Stable stable = STABLES.get(mount);
        // running counts only with syncedRidden, which tick sets only while the mount is saddled
        // and ridden. A leftover running flag after a ride means nothing.
        return stable != null && stable.running && stable.syncedRidden;
    }

    /** Whether the player tamed this mount. */
    private static boolean isOwner(Stable stable, Player player) {
        return stable.owner != null && stable.owner.equals(player.m_20148_());
    }

    /** Handles another player's interaction with the mount. Returns true if consumed. */
    public static boolean interact(ServerPlayer mount, ServerPlayer other, ItemStack stack, InteractionHand hand) {
        if (MorphManager.getType(mount) != MorphType.CANDICORN) return false;
        // Any interaction creates state for the mount, even one that is not consumed.
        Stable stable = STABLES.computeIfAbsent(mount.m_20148_(), u -> new Stable());
        /* Caramel apple feeds, and may tame a wild mount. */
        if (stack.m_150930_(ACItemRegistry.CARAMEL_APPLE.get())) {
            boolean wild = stable.owner == null;
            // If feeding is refused, the apple falls through to the steps below, including the
            // owner mounting.
            if (MorphFeeding.accepts(mount, !wild)) {
                // The apple is kept when the player's f_35937_ flag is set.
                if (!other.m_150110_().f_35937_) stack.m_41774_(1);
                mount.m_5634_(CARAMEL_APPLE_NUTRITION);
                if (wild) {
                    // A roll of 0 out of TAME_CHANCE tames the mount. A failed roll still uses the
                    // apple and heals.
                    if (mount.m_217043_().m_188503_(TAME_CHANCE) == 0) {
                        // Ownership goes to the feeder and lives only in memory. Later apples
                        // never change it.
                        stable.owner = other.m_20148_();
                        spawnTameParticles(mount, true);
                    } else {
                        spawnTameParticles(mount, false);
                    }
                } else {
                    spawnTameParticles(mount, true);
                }
                return true;
            }
        }
        /* Saddle a tamed mount; only the owner unsaddles it. */
        if (stack.m_150930_(Items.f_42450_) && stable.owner != null && !stable.saddled) {
            // Any player may saddle a tamed mount, not only the owner.
            if (!other.m_150110_().f_35937_) stack.m_41774_(1);
            stable.saddled = true;
            mount.m_9236_().m_6269_(null, mount, SoundEvents.f_12236_, SoundSource.NEUTRAL, 0.5f, 1f);
            broadcastSaddle(mount, true);
            return true;
        }
        if (stack.m_150930_(Items.f_42574_) && stable.saddled && isOwner(stable, other)) {
            stable.saddled = false;
            stack.m_41622_(1, other, p -> p.m_21190_(hand));
            mount.m_9236_().m_6269_(null, mount, SoundEvents.f_12344_, SoundSource.PLAYERS, 1f, 1f);
            mount.m_19998_(Items.f_42450_);
            broadcastSaddle(mount, false);
            return true;
        }
        /* The owner mounts a saddled mount. */
        if (isOwner(stable, other) && stable.saddled && !other.m_6144_()
                && !mount.m_20159_() && !other.m_20159_() && !other.m_20160_()) {
            boolean mounted = mount.m_7998_(other, true);
            if (mounted) {
                // The rider is sent its passenger state at once, then again every tick from tick()
                // while saddled.
                syncPassengersToRider(other);
                other.m_6210_();
            }
            // A failed mount returns false, leaving the interaction unconsumed.
            return mounted;
        }
        return false;
    }

    /** Sends the rider its current passenger state. */
    private static void syncPassengersToRider(ServerPlayer rider) {
        rider.f_8906_.m_9829_(new ClientboundSetPassengersPacket(rider));
    }

    /** The morphed candicorn carried by this rider, or null. */
    private static ServerPlayer mountOf(ServerPlayer rider) {
        // Only a CANDICORN morph counts. Otherwise every rider handler does nothing.
        return rider.m_146895_() instanceof ServerPlayer mount && MorphManager.getType(mount) == MorphType.CANDICORN ? mount : null;
    }

    private static void spawnTameParticles(ServerPlayer mount, boolean success) {
        if (!(mount.m_9236_() instanceof ServerLevel level)) return;
        for (int i = 0; i < 7; i++) {
            level.m_8767_(success ? ParticleTypes.f_123750_ : ParticleTypes.f_123762_,
                    mount.m_20208_(1.0), mount.m_20187_() + 0.5, mount.m_20262_(1.0), 1,
                    mount.m_217043_().m_188583_() * 0.02, mount.m_217043_().m_188583_() * 0.02,
                    mount.m_217043_().m_188583_() * 0.02, 0.02);
        }
    }

    /* ---- rider-driven control ---- */

    /** Rider Charge key — fire the charge on their mount. */
    public static void onRiderChargeKey(ServerPlayer rider) {
        ServerPlayer mount = mountOf(rider);
        if (mount != null) CandicornAbilities.requestChargeByRider(mount);
    }

    /** The rider asked to dismount: the mount gets off, marked as rider-initiated. */
    public static void onRiderDismount(ServerPlayer rider) {
        ServerPlayer mount = mountOf(rider);
        if (mount != null) {
            // onRideEnded skips code 5 while the rider is in this set. finally removes the mark
            // even if the call throws, so it never carries over to a later ride end.
            RIDER_INITIATED_DISMOUNT.add(rider.m_20148_());
            try {
                mount.m_8127_();
            } finally {
                RIDER_INITIATED_DISMOUNT.remove(rider.m_20148_());
            }
        }
    }

    /** Sets whether the rider has the mount running. */
    public static void onRiderRunning(ServerPlayer rider, boolean running) {
        ServerPlayer mount = mountOf(rider);
        // running has no effect until tick marks the ride as synced.
        if (mount != null) state(mount).running = running;
    }

    private static Stable state(ServerPlayer mount) {
        return STABLES.computeIfAbsent(mount.m_20148_(), u -> new Stable());
    }

    /* ---- ride end, tick, death and clear ---- */

    /** Cleans up after a ride ends: cancels a rider charge, resyncs the rider now and
     *  on the next tick, and tells clients unless the rider dismounted by itself. */
    public static void onRideEnded(ServerPlayer mount, ServerPlayer rider) {
        // Only a charge the rider started is cancelled. A self-started charge keeps running.
        CandicornAbilities.cancelRiderCharge(mount);
        CandicornAbilities.clearRiderChargeStepHeight(rider);
        Stable stable = STABLES.get(mount.m_20148_());
        if (stable != null) {
            stable.running = false;
            stable.syncedRidden = false;
        }
        syncPassengersToRider(rider);
        rider.m_6210_();
        if (rider.m_20194_() != null) {
            rider.m_20194_().m_6937_(new TickTask(rider.m_20194_().m_129921_() + 1, () -> {
                syncPassengersToRider(rider);
                rider.m_6210_();
            }));
        }
        if (!RIDER_INITIATED_DISMOUNT.contains(rider.m_20148_())) {
            MorphNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> mount),
                    new CandicornStateMessage(mount.m_20148_(), 5));
        }
    }

    /** While saddled and ridden, keeps the rider's passenger state and the charge
     *  meter in sync; once the ride is over, resets running and any rider charge. */
    public static void tick(ServerPlayer mount) {
        Stable stable = STABLES.get(mount.m_20148_());
        if (stable == null) return;
        // A saddle is required. A ridden but unsaddled mount is not synced, and its ride never
        // counts as running.
        if (mount.m_20202_() instanceof ServerPlayer rider && stable.saddled) {
            syncPassengersToRider(rider);
            MorphNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> rider),
                    new CandicornMeterMessage(mount.m_20148_(), CandicornAbilities.meterAmount(mount.m_20148_())));
            stable.syncedRidden = true;
        } else if (stable.syncedRidden) {
            // This branch runs once per ride end, since syncedRidden is cleared here.
            stable.syncedRidden = false;
            stable.running = false;
            CandicornAbilities.cancelRiderCharge(mount);
        }
    }

    private static void broadcastSaddle(ServerPlayer mount, boolean saddled) {
        MorphNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> mount),
                new CandicornStateMessage(mount.m_20148_(),
                        saddled ? 3 : 4));
    }

    public static void syncTo(ServerPlayer viewer, ServerPlayer about) {
        Stable stable = STABLES.get(about.m_20148_());
        // Only a saddled mount is resent (code 3). Nothing is sent otherwise.
        if (stable != null && stable.saddled)
            MorphNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> viewer),
                    new CandicornStateMessage(about.m_20148_(), 3));
    }

    /** On death: gets off the rider and drops any saddle. */
    public static void onDeath(ServerPlayer mount) {
        Stable stable = STABLES.get(mount.m_20148_());
        // Ownership survives death. Only the saddle is dropped.
        mount.m_8127_();
        if (stable != null && stable.saddled) {
            stable.saddled = false;
            mount.m_19998_(Items.f_42450_);
            broadcastSaddle(mount, false);
        }
    }

    public static void clear(ServerPlayer mount) {
        mount.m_8127_();
        // Unlike onDeath, the whole entry goes, ownership included.
        Stable stable = STABLES.remove(mount.m_20148_());
        if (stable != null && stable.saddled) {
            mount.m_19998_(Items.f_42450_);
            broadcastSaddle(mount, false);
        }
    }

    /** Drops the stored state without spawning items. */
    public static void clear(UUID mount) {
        // The saddle is not dropped and nothing is sent.
        STABLES.remove(mount);
    }
}
