package com.talmetix.acmorph.server;

import com.github.alexmodguy.alexscaves.server.entity.living.NotorEntity;
import com.github.alexmodguy.alexscaves.server.misc.ACSoundRegistry;
import com.github.alexmodguy.alexscaves.server.misc.ACTagRegistry;
import com.talmetix.acmorph.MorphQuery;
import com.talmetix.acmorph.MorphTags;
import com.talmetix.acmorph.MorphType;
import com.talmetix.acmorph.network.HologramHighlightMessage;
import com.talmetix.acmorph.network.MorphNetwork;
import com.talmetix.acmorph.network.NotorStateMessage;

import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

/**
 * Notor abilities for the player morph: forced flight, scanning a target with a beam, and
 * showing the scanned entity as a hologram to a mob or player.
 *
 * <p>Flight is granted via {@code mayfly} in {@link #tick}, a scan is started with
 * {@link #requestScan}, a hologram show with {@link #requestHologram}, and beam/hologram
 * state is synced to trackers via {@link NotorStateMessage}.
 */
public final class NotorAbilities {

    /** Ticks in scan range before the scan completes. */
    private static final int MAX_SCAN_TIME = 100;

    /** Ticks in scan range before the scan completes in peaceful. */
    private static final int MAX_SCAN_TIME_PEACEFUL = 40;

    /** Max range of the scan. */
    private static final double SCAN_RANGE = 8.0D;

    /** Beyond this distance the beam is switched off. */
    private static final double SCAN_BEAM_RANGE = 15.0D;

    /** If the target goes beyond this distance, the scan is cancelled fully. */
    private static final double SCAN_KEEP_RANGE = 40.0D;

    /** Keep showing the hologram this many ticks. */
    private static final int MAX_HOLOGRAM_TIME = 100;

    /** Max range of the hologram show. */
    private static final double HOLOGRAM_RANGE = 8.0D;

    /** If the watcher goes beyond this distance, the show is cancelled fully. */
    private static final double HOLOGRAM_KEEP_RANGE = 40.0D;

    /** How long the hologram entity stays highlighted for a player audience. */
    public static final int HIGHLIGHT_TICKS = 20 * 60;

    /** Minimum ticks between flying sounds. */
    private static final int FLYING_SOUND_INTERVAL = 10;

    /** Volume of the flying sound. */
    private static final float FLYING_SOUND_VOLUME = 0.4F;

    /** Pre-morph allowFlying per player (restored on morph removal). */
    private static final Map<UUID, Boolean> PREV_MAYFLY = new ConcurrentHashMap<>();

    /**
     * Per-player Notor ability state. The {@code synced*} fields hold the last broadcast
     * {@link NotorStateMessage} so we only resend on actual change.
     */
    private static final class State {
        /**
         * -1 means no scan is running. Otherwise it holds the target's entity id, which is looked
         * up in the level again every tick.
         */
        int scanId = -1;

        /**
         * Counts only ticks spent within SCAN_RANGE. Between SCAN_RANGE and SCAN_KEEP_RANGE the
         * progress is held without growing.
         */
        int scanTime;

        /**
         * Kept so setBeam plays its cue only on a real on/off change.
         */
        boolean beamOn;

        /**
         * Set when a scan completes and kept after the scan ends. It is cleared only when a show
         * expires, so a dismissed show can be repeated.
         */
        UUID hologramUUID;

        /**
         * -1 means no show is running. Any other value also blocks requestScan.
         */
        int monsterId = -1;

        int hologramTime;

        /**
         * Picked on the first in-range show tick and then kept, so the hologram does not jump
         * between spots.
         */
        BlockPos hologramPos;

        boolean showingHologram;

        /** Ticks since the last flying sound (interval gate). */
        int flyingSoundTimer;

        /**
         * These start at the values sync computes for an idle state (-1, -1, false, null), so an
         * idle player sends nothing.
         */
        int syncedBeamId = -1;

        int syncedHologramId = -1;
        boolean syncedShowing;
        BlockPos syncedPos;
    }

    /**
     * Entries are created on first use and removed only by clear.
     */
    private static final Map<UUID, State> STATES = new ConcurrentHashMap<>();

    /**
     * Only mutating paths create state; read-only queries use STATES.get so they never add an
     * entry.
     */
    private static State state(UUID player) {
        return STATES.computeIfAbsent(player, id -> new State());
    }

    private NotorAbilities() {
    }

    /** The entity id being scanned right now, or -1. */
    public static int scanTargetId(UUID player) {
        var s = STATES.get(player);
        return s == null ? -1 : s.scanId;
    }

    /** Start scanning the entity the player is aiming at. Ignores anything we cant scan. */
    public static void requestScan(ServerPlayer player) {
        // only while morphed into a Notor
        if (MorphManager.getType(player) != MorphType.NOTOR)
            return;
        var state = state(player.m_20148_());
        // cannot overwrite a current scan, or a hologram show
        if (state.scanId != -1 || state.monsterId != -1)
            return;
        // pick the aimed target within scan range
        LivingEntity target = MorphTargets.pickAimedTarget(player, SCAN_RANGE);
        if (target == null || !isScannable(player, target))
            return;
        // The beam stays off here, and sync sends a beam id only while beamOn is set. tickScan
        // turns the beam on once the target is within SCAN_RANGE.
        state.scanId = target.m_19879_();
        state.scanTime = 0;
        state.beamOn = false;
        sync(player, state);
    }

    /**
     * valid scan targets: not yourself, alive, not an ignored mob, not invisible, not a Notor,
     * not a magnetic morph, and in line of sight.
     */
    private static boolean isScannable(ServerPlayer player, LivingEntity target) {
        return target != player
                && target.m_6084_()
                && !target.m_6095_().m_204039_(ACTagRegistry.NOTOR_IGNORES)
                && !target.m_20145_()
                && !(target instanceof NotorEntity)
                && !MorphQuery.isMagneticMorph(target)
                && player.m_142582_(target);
    }

    /**
     * First press: show the scanned hologram to the aimed mob or player.
     * Second press (while already showing): dismiss the hologram.
     */
    public static void requestHologram(ServerPlayer player) {
        // only while morphed into a Notor
        if (MorphManager.getType(player) != MorphType.NOTOR)
            return;
        var state = state(player.m_20148_());
        // Second press: dismiss
        if (state.monsterId != -1) {
            // Dismissing keeps hologramUUID, so the same scan can be shown again after the
            // cooldown.
            stopHologram(player, state);
            return;
        }
        // nothing scanned yet, or mid scan
        if (state.hologramUUID == null || state.scanId != -1)
            return;
        LivingEntity aimed = MorphTargets.pickAimedTarget(player, HOLOGRAM_RANGE, true);
        // a non-spectator player can always be shown the hologram
        boolean playerAudience = aimed instanceof ServerPlayer
                watcher && !watcher.m_5833_();
        // playerAudience is already false for a null aim, because instanceof fails on null.
        if (aimed == null || aimed.m_20159_() || aimed.m_20148_().equals(state.hologramUUID)
                    // riding entities and the scanned entity itself are skipped
                || !player.m_142582_(aimed))
            return;

        // otherwise it must be a lurable mob without a living target
        if (!playerAudience && (!(aimed instanceof Mob monster)
                || !canBeLured(monster) || !hasNoTarget(monster)))
            return;

        // cooldown
        if (!MorphCooldowns.tryUse(player, "notor_hologram", HIGHLIGHT_TICKS / 4))
            return;

        // The cooldown is spent only after every check passes. HIGHLIGHT_TICKS / 4 is 300 ticks.
        state.monsterId = aimed.m_19879_();
        state.hologramTime = 0;
        // A null position makes tickHologram pick a fresh spot.
        state.hologramPos = null;
        state.showingHologram = false;
        sync(player, state);
    }

    /** Hostile or magnetic mobs can be lured. */
    private static boolean canBeLured(Mob monster) {
        return monster instanceof Enemy || monster.m_6095_().m_204039_(MorphTags.MAGNETIC_MOBS);
    }

    /** True if the mob has no living target. */
    private static boolean hasNoTarget(Mob monster) {
        LivingEntity target = monster.m_5448_();
        // A dead target counts as no target.
        return target == null || !target.m_6084_();
    }

    /** Drive abilities each tick: mayfly flight, flying sound, scan and hologram lifecycle. */
    public static void tick(ServerPlayer player) {
        var state = state(player.m_20148_());

        // Mayfly flight: save pre-morph allowFlying once, restore on clear.
        if (!player.m_150110_().f_35936_) {
            // This branch only runs while flight is off, so the saved value is always false. It
            // also re-grants flight on any tick where it was turned off.
            PREV_MAYFLY.putIfAbsent(player.m_20148_(), false);
            player.m_150110_().f_35936_ = true;
            player.m_6885_();
        }

        // play the flying sound periodically while airborne
        if (!player.m_20096_()) {
            // Post-increment: the sound fires once the counter reaches 10, that is every 11th
            // airborne tick. Landing resets the counter.
            if (state.flyingSoundTimer++ >= FLYING_SOUND_INTERVAL) {
                state.flyingSoundTimer = 0;
                player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                        ACSoundRegistry.NOTOR_FLYING.get(), SoundSource.HOSTILE, FLYING_SOUND_VOLUME, 1.0F);
            }
        } else
            state.flyingSoundTimer = 0;

        tickScan(player, state);
        tickHologram(player, state);
        // One sync after both steps, so a tick's scan and hologram changes go out in a single
        // message.
        sync(player, state);
    }

    /** Drive one tick of the scan: hold, complete, or cancel. */
    private static void tickScan(ServerPlayer player, State state) {
        if (state.scanId == -1)
            return;
        // target still exists, is visible and in sight
        if (!(player.m_9236_().m_6815_(state.scanId) instanceof LivingEntity target)
                || !target.m_6084_() || target.m_20145_() || !player.m_142582_(target)
                // beyond this distance the scan is cancelled
                || player.m_20270_(target) > SCAN_KEEP_RANGE) {
            endScan(player, state);
            return;
        }
        // Between 8 and 15 blocks the beam keeps its last state and progress pauses. This gap
        // stops the beam toggling at one edge.
        double dist = player.m_20270_(target);
        if (dist <= SCAN_RANGE) {
            setBeam(player, state, true);
            state.scanTime++;
        }
        else if (dist > SCAN_BEAM_RANGE) {
            setBeam(player, state, false);
        }
        // The limit is read every tick, so switching to peaceful mid-scan completes at once if
        // scanTime is already 40 or more.
        if (state.scanTime >= getMaxScanTime(player)) {
            // target acquired
            state.hologramUUID = target.m_20148_();
            state.showingHologram = false;
            // endScan resets scanTime and the beam, but hologramUUID survives.
            endScan(player, state);
        }
    }

    /** How long the scan takes, shorter in peaceful. */
    private static int getMaxScanTime(ServerPlayer player) {
        return player.m_9236_().m_46791_() == Difficulty.PEACEFUL
                ? MAX_SCAN_TIME_PEACEFUL
                : MAX_SCAN_TIME;
    }

    private static void endScan(ServerPlayer player, State state) {
        // The beam is switched off before scanId is cleared, so the next sync sends beamId -1.
        setBeam(player, state, false);
        state.scanId = -1;
        state.scanTime = 0;
    }

    /** Beam on/off; a cue plays on each change. */
    private static void setBeam(ServerPlayer player, State state, boolean on) {
        if (state.beamOn == on)
            return;
        state.beamOn = on;
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                ACSoundRegistry.HOLOGRAM_STOP.get(), SoundSource.HOSTILE, 1.0F, 1.0F);
    }

    /** Drive the hologram lifecycle: accrue show time, then highlight or aggro the hologram's entity. */
    private static void tickHologram(ServerPlayer player, State state) {
        if (state.monsterId == -1)
            return;
        // The show is cancelled if the watcher is gone, dead or beyond 40 blocks, or if nothing is
        // scanned.
        if (!(player.m_9236_().m_6815_(state.monsterId) instanceof LivingEntity watcher)
                || !watcher.m_6084_() || watcher.m_20270_(player) > HOLOGRAM_KEEP_RANGE
                || state.hologramUUID == null) {
            // Watcher gone or too far, or nothing to show.
            stopHologram(player, state);
            return;
        }
        // hologram still showing
        if (state.hologramTime < MAX_HOLOGRAM_TIME) {
            double dist = watcher.m_20270_(player);
            // Out of range or out of sight only pauses the show time. It does not cancel the show.
            if (dist < HOLOGRAM_RANGE && player.m_142582_(watcher)) {
                if (state.hologramPos == null)
                    state.hologramPos = pickHologramPos(player, watcher);
                if (watcher instanceof Mob monster) {
                    // make the mob stare at the hologram
                    Vec3 stareAt = Vec3.m_82512_(state.hologramPos);
                    monster.m_7618_(EntityAnchorArgument.Anchor.EYES, stareAt);
                    // and hold still
                    monster.m_21573_().m_26573_();
                }
                state.showingHologram = true;
                // After 100 counted ticks the expiry branch runs on a later tick.
                state.hologramTime++;
            } else
                // out of range
                state.showingHologram = false;
        } else {
            // time expired
            state.showingHologram = false;
            // Looked up by UUID in the whole server level, so the scanned entity need not be near.
            Entity hologram = resolveHologramEntity(player, state);
            if (watcher instanceof ServerPlayer audience) {
                // highlight the hologram's entity for the watching player
                if (hologram != null && hologram.m_6084_())
                    MorphNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> audience),
                            new HologramHighlightMessage(hologram.m_19879_(), HIGHLIGHT_TICKS));
            } else if (watcher instanceof Mob monster
            && hologram instanceof LivingEntity mark
            // skip dead marks, the mob itself, and creative/spectator players
            && mark.m_6084_() && mark != monster
            && !(mark instanceof Player p &&
                    ( p.m_7500_() || p.m_5833_()))) {
                // A mob watcher is lured by making the scanned entity its target.
                monster.m_6710_(mark);
            }
            // Expiry consumes the scan, so another show needs a new scan.
            state.hologramUUID = null;
            stopHologram(player, state);
        }
    }

    /** Stop the hologram show. */
    private static void stopHologram(ServerPlayer player, State state) {
        state.monsterId = -1;
        state.hologramTime = 0;
        state.hologramPos = null;
        state.showingHologram = false;
    }

    /**
     * Pick a random nearby position for the hologram to show up at.
     */
    private static BlockPos pickHologramPos(ServerPlayer player, LivingEntity watcher) {
        // fallback: the surface under the watcher
        BlockPos set = dropToSurface(player, watcher.m_20183_());
        // Up to 15 random spots around the watcher, each starting 3 blocks above its height. The
        // first spot both viewers can see wins.
        for (int i = 0; i < 15; i++) {
            BlockPos start = watcher.m_20183_().m_7918_(
                            player.m_217043_().m_188503_(10) - 5,
                            (int) (watcher.m_20206_() + 3.0F),
                            player.m_217043_().m_188503_(10) - 5);
            BlockPos holoPos = dropToSurface(player, start);
            if (holoPos != null) {
                Vec3 holoVec = Vec3.m_82512_(holoPos);
                // the spot must be visible to both the watcher and the player
                if (!isTargetBlocked(watcher, holoVec) &&
                        !isTargetBlocked(player, holoVec)) {
                    set = holoPos;
                    break;
                }
            }
        }
        // The fallback itself is null when nothing lies below the watcher down to the world
        // bottom.
        if (set == null)
            set = watcher.m_20183_();
        return set.m_6630_(1);
    }

    /** Moves down to the next surface, or null if it falls below the world. */
    private static BlockPos dropToSurface(ServerPlayer player, BlockPos start) {
        Level level = player.m_9236_();
        // A mutable cursor is used so each step down does not create a new position.
        BlockPos.MutableBlockPos cursor = start.m_122032_();
        // move down out of solid blocks
        while (cursor.m_123342_() > level.m_141937_()
                && !level.m_8055_(cursor).m_60812_(level, cursor).m_83281_())
            cursor.m_122184_(0, -1, 0);
        // then down through empty space until standing on something
        while (cursor.m_123342_() > level.m_141937_()
                && level.m_8055_(cursor.m_7495_()).m_60812_(level, cursor.m_7495_()).m_83281_())
            cursor.m_122184_(0, -1, 0);
        // only positions above the world bottom count
        return cursor.m_123342_() > level.m_141937_() ? cursor.m_7949_() : null;
    }

    /** Whether blocks stand between the viewer's eyes and the target. */
    private static boolean isTargetBlocked(LivingEntity viewer, Vec3 target) {
        Vec3 eye = new Vec3(viewer.m_20185_(), viewer.m_20188_(), viewer.m_20189_());
        BlockHitResult result = viewer.m_9236_().m_45547_(new ClipContext(
                eye, target, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, viewer));
        // Any hit on a block collision shape counts as blocked. Fluids are ignored.
        return result.m_6662_() != HitResult.Type.MISS;
    }

    /** Entity for the scanned hologram UUID, or null. */
    private static Entity resolveHologramEntity(ServerPlayer player, State state) {
        // A UUID lookup needs a ServerLevel, so any other level yields null.
        if (state.hologramUUID == null
                || !(player.m_9236_() instanceof ServerLevel level))
            return null;
        return level.m_8791_(state.hologramUUID);
    }

    /** Broadcast beam/hologram state to trackers when it changes. */
    private static void sync(ServerPlayer player, State state) {
        // The target id is exposed only while the beam is on. A scan that never came within 8
        // blocks shows no beam.
        int beamId = state.beamOn ? state.scanId : -1;
        // With no show running, the hologram id and position go out as -1 and null, even if a scan
        // is stored.
        Entity hologram = state.showingHologram ? resolveHologramEntity(player, state) : null;
        int hologramId = hologram == null ? -1 : hologram.m_19879_();
        BlockPos pos = state.showingHologram ? state.hologramPos : null;

        // nothing changed
        if (beamId == state.syncedBeamId && hologramId == state.syncedHologramId
                && state.showingHologram == state.syncedShowing
                && Objects.equals(pos, state.syncedPos))
            return;

        // Recorded before sending, so the next tick compares against what trackers now hold.
        state.syncedBeamId = beamId;
        state.syncedHologramId = hologramId;
        state.syncedShowing = state.showingHologram;
        state.syncedPos = pos;
        // Reaches the player and everyone tracking them.
        MorphNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new NotorStateMessage(player.m_20148_(), beamId, hologramId, state.showingHologram, pos));
    }

    /** Send the current beam/hologram state to one viewer. */
    public static void syncTo(ServerPlayer viewer, ServerPlayer about) {
        var s = STATES.get(about.m_20148_());
        // For one viewer, such as a new tracker. Idle state is not sent.
        if (s == null || (s.syncedBeamId == -1 && s.syncedHologramId == -1))
            return;
        MorphNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> viewer),
                new NotorStateMessage(about.m_20148_(), s.syncedBeamId, s.syncedHologramId, s.syncedShowing, s.syncedPos));
    }

    /**
     * Drop all per-player state, restore mayfly and reset fall distance.
     */
    public static void clear(ServerPlayer player) {
        // Null when this class never changed flight, and then the abilities are left untouched.
        Boolean prev = PREV_MAYFLY.remove(player.m_20148_());
        if (prev != null) {
            // Creative and spectator players keep flight whatever was saved.
            boolean mayfly = prev || player.m_7500_() || player.m_5833_();
            player.m_150110_().f_35936_ = mayfly;
            if (!mayfly)
                // no flight allowed anymore: stop flying too
                player.m_150110_().f_35935_ = false;
            player.m_6885_();
            // Fall distance is reset so the height gained while flying is not counted after flight
            // is lost.
            player.f_19789_ = 0.0F;
        }
        // Clients get a clear message only if a non-idle state was sent before.
        var s = STATES.remove(player.m_20148_());
        // clear the beam and hologram on clients if anything was shown
        if (s != null && (s.syncedBeamId != -1 || s.syncedHologramId != -1 || s.syncedShowing))
            MorphNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                    new NotorStateMessage(player.m_20148_(), -1, -1, false, null));
    }

    /** Drop all per-player state by UUID, without touching abilities. */
    public static void clear(UUID player) {
        // Only the maps are dropped. Flight is not restored and no message is sent.
        PREV_MAYFLY.remove(player);
        STATES.remove(player);
    }
}
