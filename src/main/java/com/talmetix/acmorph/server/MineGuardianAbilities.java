/*
 * Runs the Mine Guardian morph on the server from one lazily created State per player UUID. Input
 * handlers (setExplodeHeld, setEyeClosed, requestScan) flip flags and broadcast a numeric code to
 * the player and everyone tracking them: 0 charge started, 1 charge stopped or detonated, 2 scan
 * started, 3 scan ended, 4 eye closed, 5 eye opened. Each tick then advances the charge and scan
 * timers, keeps breath full in water, plays the flop sound on land and keeps the anchor entity
 * alive. syncTo replays the running states to a new watcher, and clear drops the entity and the
 * state.
 */
package com.talmetix.acmorph.server;

import com.github.alexmodguy.alexscaves.server.entity.util.MineExplosion;
import com.github.alexmodguy.alexscaves.server.misc.ACSoundRegistry;
import com.talmetix.acmorph.MorphEntities;
import com.talmetix.acmorph.MorphType;
import com.talmetix.acmorph.entity.MorphMineAnchorEntity;
import com.talmetix.acmorph.network.MineGuardianStateMessage;
import com.talmetix.acmorph.network.MorphNetwork;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.GameRules;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.network.PacketDistributor;

/**
 * Mine Guardian morph. Holding the explode input charges 0.5 a tick up to 10.0, then detonates
 * with radius 5; releasing early lets the charge fall back. 300 tick cooldown after a detonation.
 *
 * <p>Also handles the scan, the closed eye, the chained anchor kept near the player and the
 * flopping sound on land.</p>
 */
public final class MineGuardianAbilities {
    /**
     * A full charge takes 20 held ticks, since 10 / 0.5 = 20.
     */
    private static final float EXPLODE_FULL = 10f;
    private static final float EXPLODE_STEP = 0.5f;
    private static final float EXPLOSION_RADIUS = 5f;
    /**
     * Counted in game ticks and added to the game time at detonation.
     */
    private static final int EXPLODE_COOLDOWN = 300;

    private static final int MAX_AIR = 300;

    /**
     * Pings fall on scanTime 0, 20, 40 and so on, so a 150-tick scan pings 8 times (0 through
     * 140).
     */
    private static final int SCAN_PING_INTERVAL = 20;

    private static final class State {
        boolean exploding;
        float explodeProgress;
        /** True while a scan runs; the scan sound pings every SCAN_PING_INTERVAL ticks. */
        boolean scanning;
        /** Whether the eye is closed; only while neither exploding nor scanning. */
        boolean eyeClosed;
        /** how long scanning has been active, in ticks */
        int scanTime;
        /**
         * Drawn as 100 + nextInt(100), so 100 to 199; the scan ends once scanTime reaches it.
         */
        int maxScanTime;
        /** Game time when the next charge may start. */
        long explodeReadyAt;
        /** -1 until spawned. */
        int anchorId = -1;
        /**
         * Drawn as 7 + nextInt(6), so 7 to 12, and drawn again each time an anchor is spawned.
         */
        int chainLength;
        /** Whether the last tick was a grounded flop, so the flop sound plays once per landing. */
        boolean flopGrounded;
    }

    /**
     * Entries are created by computeIfAbsent in the entry points and removed only by clear(UUID).
     */
    private static final Map<UUID, State> STATES = new ConcurrentHashMap<>();

    private MineGuardianAbilities() {
    }

    /**
     * False for a player who has no state yet.
     */
    public static boolean isExploding(UUID player) {
        State state = STATES.get(player);
        return state != null && state.exploding;
    }

    /** Starts or stops charging the blast. */
    public static void setExplodeHeld(ServerPlayer player, boolean held) {
        if (MorphManager.getType(player) != MorphType.MINE_GUARDIAN) {
            return;
        }
        State state = STATES.computeIfAbsent(player.m_20148_(), id -> new State());
        // Repeating the current input is a no-op, so a held key sends no duplicate codes, and a
        // release with no charge running changes nothing.
        if (held == state.exploding) {
            return;
        }
        // No new charge during the cooldown.
        if (held && player.m_9236_().m_46467_() < state.explodeReadyAt) {
            return;
        }
        state.exploding = held;
        // Starting a charge ends a running scan first (code 3), and requestScan refuses while
        // charging, so the two don't overlap.
        if (held && state.scanning) {
            endScan(player, state);
        }
        // Charging opens the eye.
        if (held) {
            forceEyeOpen(player, state);
        }
        // Releasing does not reset explodeProgress; tick lets it fall back, and a new press
        // resumes from what is left.
        sync(player, held ? 0 : 1);
    }

    /** Closes or opens the eye; it stays open while exploding or scanning. */
    public static void setEyeClosed(ServerPlayer player, boolean closed) {
        if (MorphManager.getType(player) != MorphType.MINE_GUARDIAN) {
            return;
        }
        State state = STATES.computeIfAbsent(player.m_20148_(), id -> new State());
        // A request to close is turned into a request to open while charging or scanning, so the
        // eye only closes when idle.
        boolean wanted = closed && !state.exploding && !state.scanning;
        if (wanted == state.eyeClosed) {
            return;
        }
        state.eyeClosed = wanted;
        sync(player, wanted ? 4 : 5);
    }

    /** Toggles a scan lasting 100–199 ticks. */
    public static void requestScan(ServerPlayer player) {
        if (MorphManager.getType(player) != MorphType.MINE_GUARDIAN) {
            return;
        }
        State state = STATES.computeIfAbsent(player.m_20148_(), id -> new State());
        // A second request ends the scan early instead of restarting it.
        if (state.scanning) {
            endScan(player, state);
            return;
        }
        if (state.exploding) {
            return;
        }
        state.scanning = true;
        state.scanTime = 0;
        state.maxScanTime = 100 + player.m_217043_().m_188503_(100);
        forceEyeOpen(player, state);
        sync(player, 2);
    }

    /** Opens the eye if it was closed. */
    private static void forceEyeOpen(ServerPlayer player, State state) {
        if (state.eyeClosed) {
            state.eyeClosed = false;
            sync(player, 5);
        }
    }

    private static void endScan(ServerPlayer player, State state) {
        state.scanning = false;
        state.scanTime = 0;
        sync(player, 3);
    }

    public static void tick(ServerPlayer player) {
        if (MorphManager.getType(player) != MorphType.MINE_GUARDIAN) {
            return;
        }
        State state = STATES.computeIfAbsent(player.m_20148_(), id -> new State());

        SweetishFishAbilities.broadcastFlyingFlag(player);
        SweetishFishAbilities.broadcastBeachedFlag(player, isDry(player));

        // Example: holding from 0 reaches 10.0 on the 20th tick and detonates that tick; releasing
        // at 6.0 falls back to 0 over 12 ticks.
        if (state.exploding) {
            state.explodeProgress = Math.min(EXPLODE_FULL, state.explodeProgress + EXPLODE_STEP);
            if (state.explodeProgress >= EXPLODE_FULL) {
                detonate(player, state);
            }
        } else if (state.explodeProgress > 0) {
            state.explodeProgress = Math.max(0, state.explodeProgress - EXPLODE_STEP);
        }

        if (state.scanning) {
            // scanTime is checked before it is incremented, so the first ping plays on the tick
            // the scan starts.
            if (state.scanTime % SCAN_PING_INTERVAL == 0) {
                player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                        ACSoundRegistry.MINE_GUARDIAN_SCAN.get(), SoundSource.HOSTILE, 1.0f, 1.0f);
            }
            state.scanTime++;
            if (state.scanTime >= state.maxScanTime) {
                endScan(player, state);
            }
        }

        // Leaving water clears flopGrounded, so the first landing afterwards plays the flop sound.
        if (player.m_20072_()) {
            state.flopGrounded = false;
            if (player.m_20146_() < player.m_6062_()) {
                player.m_20301_(player.m_6062_());
            }
        } else {
            boolean grounded = player.m_20096_() || player.f_201939_;
            boolean flopping = isDry(player) && player.m_6084_() && !player.m_150110_().f_35935_ && !player.m_20159_();
            // Plays only on the tick the flop turns grounded, not on every grounded tick.
            if (flopping && grounded && !state.flopGrounded) {
                player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                        ACSoundRegistry.MINE_GUARDIAN_FLOP.get(), SoundSource.HOSTILE,
                        1.0f, 1.0f);
            }
            state.flopGrounded = flopping && grounded;
        }

        tickAnchor(player, state);
    }

    /**
     * Dry means not in water, and no fluid at the feet or at the top of the bounding box.
     */
    public static boolean isDry(Player player) {
        if (player.m_20072_()) {
            return false;
        }
        return player.m_9236_().m_6425_(player.m_20183_()).m_76178_()
                && player.m_9236_().m_6425_(BlockPos.m_274561_(player.m_20185_(), player.m_20191_().f_82292_, player.m_20189_()))
                .m_76178_();
    }

    /**
     * State is reset and the cooldown set before the blast runs; at game time 1000 the next charge
     * may start at 1300.
     */
    private static void detonate(ServerPlayer player, State state) {
        state.exploding = false;
        state.explodeProgress = 0;
        state.explodeReadyAt = player.m_9236_().m_46467_() + EXPLODE_COOLDOWN;
        sync(player, 1);

        boolean mobGriefing = ForgeEventFactory.getMobGriefingEvent(player.m_9236_(), player);
        // When mob griefing is denied, blocks are kept; otherwise a game rule chooses between
        // DESTROY_WITH_DECAY and DESTROY.
        Explosion.BlockInteraction interaction = !mobGriefing
                ? Explosion.BlockInteraction.KEEP
                : player.m_9236_().m_46469_().m_46207_(GameRules.f_254692_)
                ? Explosion.BlockInteraction.DESTROY_WITH_DECAY
                : Explosion.BlockInteraction.DESTROY;
        // Marks the player for the length of the explosion so isOwnBlastRunning is true during it;
        // the finally block clears the mark even if the explosion throws.
        OWN_BLAST.add(player.m_20148_());
        try {
            // Centred at half the player's height, and passes whether the player is in water.
            MineExplosion explosion = new MineExplosion(player.m_9236_(), player, player.m_20185_(), player.m_20227_(0.5), player.m_20189_(), EXPLOSION_RADIUS, player.m_20072_(), interaction);
            explosion.explode();
            explosion.finalizeExplosion(true);
        } finally {
            OWN_BLAST.remove(player.m_20148_());
        }
    }

    /** Players whose own detonation is running right now. */
    private static final Set<UUID> OWN_BLAST = ConcurrentHashMap.newKeySet();

    public static boolean isOwnBlastRunning(UUID player) {
        return OWN_BLAST.contains(player);
    }

    /** Anchors farther than this from the player are respawned. */
    private static final double ANCHOR_RESET_DISTANCE = 64D;

    /**
     * Keeps the tracked anchor while it is alive, in the player's level and within 64 blocks
     * (checked against the squared distance, 4096); otherwise it is discarded and a new one
     * spawned.
     */
    private static void tickAnchor(ServerPlayer player, State state) {
        if (!(player.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        MorphMineAnchorEntity anchor =
                state.anchorId == -1 || !(level.m_6815_(state.anchorId) instanceof MorphMineAnchorEntity live) || !live.m_6084_()
                        ? null : live;
        if (anchor != null
                && (anchor.m_9236_() != level || anchor.m_20280_(player) > ANCHOR_RESET_DISTANCE * ANCHOR_RESET_DISTANCE)) {
            anchor.m_146870_();
            anchor = null;
        }
        if (anchor != null) {
            return;
        }
        state.chainLength = 7 + player.m_217043_().m_188503_(6);
        anchor = MorphEntities.MINE_ANCHOR.get().m_20615_(level);
        // If creation fails, anchorId keeps its old value and a new spawn is tried next tick.
        if (anchor == null) {
            return;
        }
        anchor.setOwner(player);
        anchor.setChainLength(state.chainLength);
        // Random starting yaw from 0 up to 360 degrees.
        anchor.m_146922_(player.m_217043_().m_188501_() * 360.0F);
        // Placed half a block above the player's feet.
        anchor.m_146884_(player.m_20182_().m_82520_(0, 0.5, 0));
        level.m_7967_(anchor);
        state.anchorId = anchor.m_19879_();
    }

    private static void sync(ServerPlayer player, int code) {
        MorphNetwork.CHANNEL.send(
                PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new MineGuardianStateMessage(player.m_20148_(), code));
    }

    /** Sends the running states to a new watcher. */
    public static void syncTo(ServerPlayer viewer, ServerPlayer about) {
        State state = STATES.get(about.m_20148_());
        if (state == null) {
            return;
        }
        // Only the start codes are replayed (0 for charging, 2 for scanning), since the stopped
        // states need no message.
        if (state.exploding) {
            MorphNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> viewer),
                    new MineGuardianStateMessage(about.m_20148_(), 0));
        }
        if (state.scanning) {
            MorphNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> viewer),
                    new MineGuardianStateMessage(about.m_20148_(), 2));
        }
        // An open eye is the default, so only a closed one is sent.
        if (state.eyeClosed) {
            MorphNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> viewer),
                    new MineGuardianStateMessage(about.m_20148_(), 4));
        }
    }

    /**
     * The anchor is discarded only if it can still be found in the player's server level; the
     * state is removed either way.
     */
    public static void clear(ServerPlayer player) {
        State state = STATES.get(player.m_20148_());
        if (state != null && state.anchorId != -1
                && player.m_9236_() instanceof ServerLevel level
                && level.m_6815_(state.anchorId) instanceof MorphMineAnchorEntity anchor) {
            anchor.m_146870_();
        }
        clear(player.m_20148_());
    }

    public static void clear(UUID player) {
        STATES.remove(player);
        // Also drops any blast mark and the shared flying flag, so this overload alone is enough
        // when only the UUID is known.
        OWN_BLAST.remove(player);
        SweetishFishAbilities.clearFlyingFlag(player);
    }
}
