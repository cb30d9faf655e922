package com.talmetix.acmorph.server;

import com.github.alexmodguy.alexscaves.AlexsCaves;
import com.github.alexmodguy.alexscaves.server.entity.ACEntityRegistry;
import com.github.alexmodguy.alexscaves.server.entity.item.NuclearExplosionEntity;
import com.talmetix.acmorph.MorphType;
import com.talmetix.acmorph.network.MorphNetwork;
import com.talmetix.acmorph.network.NucleeperStateMessage;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameRules;
import net.minecraftforge.network.PacketDistributor;

/**
 * Server-side Nucleeper kit.
 *
 * <p>The lightning charge is mirrored into {@code PersistentData} and restored
 * when the state is rebuilt. While charged, the caster slowly heals.
 *
 * <p>The explosion is an ACE {@link NuclearExplosionEntity} spawned at the
 * caster's position; its damage is entirely the blast's own.
 */
public final class NucleeperAbilities {

    /**
     * Stored inside the "PlayerPersisted" compound. clear(ServerPlayer) removes it; clearTransient
     * and clear(UUID) leave it in place.
     */
    private static final String CHARGED_KEY = "acmorph:nucleeper_charged";

    /** Ticks a detonation is held before the blast is spawned. */
    private static final int EXPLODE_TIME = 5;
    /** Cooldown after detonating, so the blast is not immediately retriggered. */
    private static final int EXPLODE_COOLDOWN = 600;
    /** Charged passive healing, in ticks per health point. */
    private static final int CHARGED_HEAL_INTERVAL = 150;

    /** Blast size in normal mode. */
    private static final float BLAST_SIZE = 1.0F;
    /** Blast size when charged. */
    private static final float BLAST_SIZE_CHARGED = 1.75F;

    /**
     * Per-player fuse state. closeTime never drops below zero: it only decrements while positive,
     * and explode resets it to 0.
     */
    private static final class State {
        boolean triggered;
        int closeTime;

        /** A detonation is scheduled; the blast spawns once explodeTicks reaches EXPLODE_TIME. */
        boolean exploding;
        int explodeTicks;

        boolean charged;

        /** Ticks before another detonation is allowed. */
        int cooldown;

        /** Id of the blast entity this player detonated, or -1 if none. */
        int explosionId = -1;

        /**
         * Last values sent to clients. syncedCloseTime starts at -1, which closeTime can never
         * equal, so the first sync for a new state always sends.
         */
        boolean syncedTriggered;
        int syncedCloseTime = -1;
        boolean syncedExploding;
        boolean syncedCharged;
    }

    private static final Map<UUID, State> STATES = new ConcurrentHashMap<>();

    private NucleeperAbilities() {
    }

    private static State state(ServerPlayer player) {
        // Created lazily. The persisted charge is read only here, so a later change to the stored
        // flag is not seen until the entry is removed.
        return STATES.computeIfAbsent(player.m_20148_(), id -> {
            State state = new State();
            // Restore a persisted charge.
            CompoundTag persisted = player.getPersistentData().m_128469_("PlayerPersisted");
            state.charged = persisted.m_128471_(CHARGED_KEY);
            return state;
        });
    }

    public static boolean isFuseLit(UUID player) {
        State state = STATES.get(player);
        // An unknown player reads as unlit, and no state is created for them.
        return state != null && (state.triggered || state.exploding);
    }

    /**
     * True while the blast entity this player detonated is still alive.
     */
    public static boolean isOwnBlastRunning(ServerPlayer player) {
        State state = STATES.get(player.m_20148_());
        if (state == null || state.explosionId == -1) {
            return false;
        }
        if (!(player.m_9236_() instanceof ServerLevel level)) {
            return false;
        }
        Entity explosion = level.m_6815_(state.explosionId);
        // An id that now names a non-blast entity, or a blast that is no longer alive, reads as
        // not running.
        return explosion instanceof NuclearExplosionEntity && explosion.m_6084_();
    }

    /** Toggles the trigger fuse. */
    public static void requestTrigger(ServerPlayer player) {
        if (MorphManager.getType(player) != MorphType.NUCLEEPER) {
            return;
        }
        State state = state(player);
        // Not while detonating or cooling down.
        if (state.exploding || state.cooldown > 0) {
            return;
        }
        // A second request while swelling unlights the fuse, and tick then shrinks closeTime back
        // toward zero.
        state.triggered = !state.triggered;
        sync(player, state);
    }

    /**
     * Charges on a lightning strike.
     */
    public static void onLightning(ServerPlayer player) {
        if (MorphManager.getType(player) != MorphType.NUCLEEPER) {
            return;
        }
        State state = state(player);
        if (!state.charged) {
            state.charged = true;
            persistCharged(player, true);
            sync(player, state);
        }
    }

    public static void tick(ServerPlayer player) {
        State state = state(player);

        if (state.cooldown > 0) {
            state.cooldown--;
        }

        // Read every tick, so a config change affects the fuse already burning. The blast comes
        // fuseTime + 5 ticks after lighting; with a fuse of 30, that is the 35th tick.
        int fuseTime = AlexsCaves.COMMON_CONFIG.nucleeperFuseTime.get();

        // Swelling toward detonation, or shrinking back once untriggered.
        if (state.triggered && !state.exploding) {
            if (state.closeTime < fuseTime) {
                state.closeTime++;
            } else if (player.m_6084_()) {
                state.exploding = true;
                state.explodeTicks = 0;
            }
        } else if (!state.triggered && state.closeTime > 0) {
            state.closeTime--;
        }

        // Short delay between the full fuse and the blast.
        if (state.exploding) {
            state.explodeTicks++;
            if (state.explodeTicks >= EXPLODE_TIME) {
                explode(player, state);
            }
        }

        // One health point whenever the player's tick counter is a multiple of 150, about every
        // 7.5 seconds at 20 ticks per second.
        if (state.charged && player.m_6084_() && player.f_19797_ % CHARGED_HEAL_INTERVAL == 0) {
            player.m_5634_(1.0F);
        }

        // Called every tick but sends only on change. While the fuse swells or shrinks, closeTime
        // changes each tick, so each of those ticks sends.
        sync(player, state);
    }

    private static void explode(ServerPlayer player, State state) {
        // Captured before the reset below, so the blast size still reflects the charge being
        // spent.
        boolean charged = state.charged;

        // Reset before the spawn attempt, so the fuse ends and the cooldown applies even when no
        // entity is created. In that case explosionId keeps its previous value.
        state.triggered = false;
        state.closeTime = 0;
        state.exploding = false;
        state.explodeTicks = 0;
        state.cooldown = EXPLODE_COOLDOWN;

        // The detonation spends the charge.
        if (charged) {
            state.charged = false;
            persistCharged(player, false);
        }

        // ACE's own blast entity, spawned on the caster.
        NuclearExplosionEntity explosion = ACEntityRegistry.NUCLEAR_EXPLOSION.get().m_20615_(player.m_9236_());
        if (explosion == null) {
            return;
        }

        explosion.m_20359_(player);
        explosion.setSize(charged ? BLAST_SIZE_CHARGED : BLAST_SIZE);
        // With mob griefing off, the blast leaves blocks alone.
        if (!player.m_9236_().m_46469_().m_46207_(GameRules.f_46132_)) {
            explosion.setNoGriefing(true);
        }

        player.m_9236_().m_7967_(explosion);
        // Kept for isOwnBlastRunning. The id is looked up in the caster's current level.
        state.explosionId = explosion.m_19879_();
        sync(player, state);
    }

    /** Mirrors the charge into the player's persistent data. */
    private static void persistCharged(ServerPlayer player, boolean charged) {
        CompoundTag root = player.getPersistentData();
        CompoundTag persisted = root.m_128469_("PlayerPersisted");
        // The nested tag is put back under the same key, so the write is kept whether or not it
        // already existed.
        persisted.m_128379_(CHARGED_KEY, charged);
        root.m_128365_("PlayerPersisted", persisted);
    }

    private static void sync(ServerPlayer player, State state) {
        // Sends only when a field differs from what clients last received.
        if (state.triggered == state.syncedTriggered
                && state.closeTime == state.syncedCloseTime
                && state.exploding == state.syncedExploding
                && state.charged == state.syncedCharged) {
            return;
        }
        state.syncedTriggered = state.triggered;
        state.syncedCloseTime = state.closeTime;
        state.syncedExploding = state.exploding;
        state.syncedCharged = state.charged;
        MorphNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new NucleeperStateMessage(player.m_20148_(),
                        state.triggered, state.closeTime, state.exploding, state.charged));
    }

    /** Full state toward a (re)joiner. */
    public static void syncTo(ServerPlayer viewer, ServerPlayer about) {
        // With no state, nothing is sent and the viewer keeps whatever it had.
        State state = STATES.get(about.m_20148_());
        if (state == null) {
            return;
        }
        MorphNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> viewer),
                new NucleeperStateMessage(about.m_20148_(),
                        state.triggered, state.closeTime, state.exploding, state.charged));
    }

    /** Full reset: a fresh Nucleeper starts uncharged and unlit. */
    public static void clear(ServerPlayer player) {
        // The in-memory entry is dropped first. The next state() call then reads the persisted
        // flag after its removal, so it starts uncharged.
        clearTransient(player);
        CompoundTag root = player.getPersistentData();
        CompoundTag persisted = root.m_128469_("PlayerPersisted");
        persisted.m_128473_(CHARGED_KEY);
        root.m_128365_("PlayerPersisted", persisted);
    }

    /**
     * Resets only transient state, preserving the persisted charge.
     */
    public static void clearTransient(ServerPlayer player) {
        State state = STATES.remove(player.m_20148_());
        // A reset is sent only if clients were last told something other than the default.
        if (state != null && (state.syncedTriggered || state.syncedExploding || state.syncedCharged
                || state.syncedCloseTime > 0)) {
            MorphNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                    new NucleeperStateMessage(player.m_20148_(), false, 0, false, false));
        }
    }

    /**
     * In-memory only: no client message is sent, and the persisted charge is kept.
     */
    public static void clear(UUID player) {
        STATES.remove(player);
    }
}
