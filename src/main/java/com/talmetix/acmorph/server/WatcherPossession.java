/*
 * Drives possession by Watcher-morphed players, one step per possessor per tick. tick either tries
 * to start a possession or advances the one stored in ACTIVE, which is keyed by possessor and
 * holds the target's UUID, a strength and a tick counter. The target's escape key raises strength,
 * each ordinary tick lowers it, and release happens once strength climbs back to 1. end is the
 * single exit path: it drops the entry, stamps the possessor's time and the target's possessed
 * time, and sends the target the closing message.
 */
package com.talmetix.acmorph.server;

import com.github.alexmodguy.alexscaves.AlexsCaves;
import com.github.alexmodguy.alexscaves.server.entity.living.WatcherEntity;
import com.github.alexmodguy.alexscaves.server.entity.util.WatcherPossessionAccessor;
import com.talmetix.acmorph.network.MorphNetwork;
import com.talmetix.acmorph.network.PossessionMessage;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.network.PacketDistributor;

/**
 * Server-side possession by Watcher-morphed players. The possessor picks the
 * nearest visible, non-spectator, non-creative, non-morphed player within 32
 * blocks who is off Alex's Caves' possession cooldown. The target breaks free
 * by pressing the escape key, after a timeout, or, while the possessor is in
 * Shade, when the possessor comes within a block.
 */
public final class WatcherPossession {

    private static final double POSSESS_RANGE = 32D;
    private static final long GLOBAL_COOLDOWN_TICKS = 100L;
    /** A possessor can't restart at the site of their last possession within ~3 blocks. */
    private static final double SITE_MIN_DIST_SQR = 10D;
    /**
     * Each tick without a collision release subtracts this, so untouched strength falls from 1 to
     * the 0 floor in 20 ticks.
     */
    private static final float STRENGTH_DECAY = 0.05F;
    /**
     * Added every tick once the counter passes TIMEOUT_RAMP_AT; combined with the decay it nets
     * +0.05 per tick, so strength climbs back to 1 roughly 19 ticks after the ramp starts.
     */
    private static final float TIMEOUT_RAMP = 0.1F;
    private static final int TIMEOUT_RAMP_AT = 140;
    private static final int RELEASE_MIN_TIMEOUT = 40;
    /**
     * Added per escape press; it only gains ground if presses outpace the 0.05-per-tick decay.
     */
    private static final float ESCAPE_KEY_BOOST = 0.07F;
    private static final double RELEASE_DISTANCE = 1D;

    private static final String LAST_POSSESSED_TIME_KEY = "alexscaves_last_possessed_time";

    private static final class Possession {
        final UUID targetId;
        float strength = 1F;
        int timeout;

        Possession(UUID targetId) {
            this.targetId = targetId;
        }
    }

    private static final Map<UUID, Possession> ACTIVE = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> LAST_POSSESSION_TIME = new ConcurrentHashMap<>();
    private static final Map<UUID, BlockPos> LAST_POSSESSION_SITE = new ConcurrentHashMap<>();
    /**
     * Half-width of the box searched for Watcher entities in releaseNpcHold.
     */
    private static final double NPC_RELEASE_RANGE = 128D;

    private WatcherPossession() {
    }

    public static void tick(ServerPlayer possessor) {
        Possession possession = ACTIVE.get(possessor.m_20148_());
        if (possession == null) {
            // A possessor with no active possession tries to begin one on every tick; the cooldown
            // and site checks in tryStartPossession are what throttle this.
            tryStartPossession(possessor);
            return;
        }
        ServerPlayer target = resolveTarget(possessor, possession.targetId);
        if (target == null) {
            // Target is gone or no longer valid: end the possession.
            end(possessor, possession, null);
            return;
        }
        // Refreshed every held tick, so the 100-tick possessor cooldown counts from the last tick
        // of holding, not from the start.
        LAST_POSSESSION_TIME.put(possessor.m_20148_(), possessor.m_9236_().m_46467_());
        // The post-increment compares the old counter, so the ramp first applies when the counter
        // goes from 141 to 142.
        if (possession.timeout++ > TIMEOUT_RAMP_AT) possession.strength = Math.max(0F, possession.strength + TIMEOUT_RAMP);
        boolean release;
        if (WatcherAbilities.isShade(possessor.m_20148_()) && possessor.m_20270_(target) < RELEASE_DISTANCE) {
            // Collision release only applies while in Shade.
            release = true;
        } else {
            // strength is checked before this tick's decay, so the ramped value must reach 1
            // before being reduced again.
            release = possession.strength >= 1F && possession.timeout > RELEASE_MIN_TIMEOUT;
            possession.strength = Math.max(0F, possession.strength - STRENGTH_DECAY);
        }
        // A possessor who is no longer alive ends the possession even without a release.
        if (!release && possessor.m_6084_()) {
            MorphNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> target),
                    new PossessionMessage(possessor.m_20148_(), possession.strength, false));
            return;
        }
        end(possessor, possession, target);
    }

    @Nullable
    private static ServerPlayer resolveTarget(ServerPlayer possessor, UUID targetId) {
        MinecraftServer server = possessor.m_20194_();
        ServerPlayer target = server == null ? null : server.m_6846_().m_11259_(targetId);
        // Any failed check returns null, and tick then ends the possession.
        if (target == null || !target.m_6084_() || target.m_9236_() != possessor.m_9236_()) return null;
        if (target.m_5833_() || target.m_7500_() || MorphManager.isMorphed(target)) return null;
        return target;
    }

    private static void tryStartPossession(ServerPlayer possessor) {
        if (!AlexsCaves.COMMON_CONFIG.watcherPossession.get()) return;
        // The cooldown and site are only recorded once a target is found.
        long now = possessor.m_9236_().m_46467_();
        Long lastTime = LAST_POSSESSION_TIME.get(possessor.m_20148_());
        // Uses <=, so a new possession needs more than 100 ticks since the last stamp.
        if (lastTime != null && now - lastTime <= GLOBAL_COOLDOWN_TICKS) return;
        BlockPos lastSite = LAST_POSSESSION_SITE.get(possessor.m_20148_());
        if (lastSite != null && lastSite.m_123331_(possessor.m_20183_()) <= SITE_MIN_DIST_SQR) return;
        // The cooldown and site stamps below are written only when a target is found, so a failed
        // search doesn't start a new cooldown.
        ServerPlayer target = findTarget(possessor, now);
        if (target == null) return;
        LAST_POSSESSION_TIME.put(possessor.m_20148_(), now);
        LAST_POSSESSION_SITE.put(possessor.m_20148_(), possessor.m_20183_());
        // Stamps the target's possessed time, which findTarget later reads through
        // isTargetOffCooldown for every possessor.
        WatcherEntity.setLastPossessedTimeFor(target);
        ((WatcherPossessionAccessor) target).setPossessedByWatcher(true);
        ACTIVE.put(possessor.m_20148_(), new Possession(target.m_20148_()));
        MorphNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> target),
                new PossessionMessage(possessor.m_20148_(), 1F, false));
    }

    @Nullable
    private static ServerPlayer findTarget(ServerPlayer possessor, long now) {
        ServerPlayer best = null;
        double bestDist = Double.MAX_VALUE;
        // The box is a cube; the distance check inside the loop trims its corners to the 32-block
        // range.
        AABB box = possessor.m_20191_().m_82400_(POSSESS_RANGE);
        for (Player candidate : possessor.m_9236_().m_45976_(Player.class, box)) {
            if (!(candidate instanceof ServerPlayer target)) continue;
            if (target == possessor || !target.m_6084_() || target.m_5833_() || target.m_7500_()) continue;
            if (MorphManager.isMorphed(target)) continue;
            if (isTargetPossessed(target.m_20148_())) continue;
            double dist = possessor.m_20270_(target);
            // Cheap distance rejection runs before the cooldown and line-of-sight checks; on equal
            // distance the first candidate found is kept.
            if (dist > POSSESS_RANGE || dist >= bestDist) continue;
            if (!isTargetOffCooldown(target, now)) continue;
            if (!possessor.m_142582_(target)) continue;
            best = target;
            bestDist = dist;
        }
        return best;
    }

    /** Reads the last-possessed time stamp Alex's Caves keeps in the player's persisted data. */
    private static boolean isTargetOffCooldown(ServerPlayer target, long now) {
        CompoundTag data = target.getPersistentData().m_128469_(Player.PERSISTED_NBT_TAG);
        // The config cooldown is cast to int and compared with the ticks elapsed since the stored
        // stamp.
        return now - data.m_128454_(LAST_POSSESSED_TIME_KEY) >= (int) AlexsCaves.COMMON_CONFIG.watcherPossessionCooldown.get();
    }

    private static boolean isTargetPossessed(UUID target) {
        // ACTIVE is keyed by possessor, so finding a target takes a scan over all possessions.
        for (Possession possession : ACTIVE.values()) {
            if (possession.targetId.equals(target)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isPossessedByMorph(UUID target) {
        for (Possession possession : ACTIVE.values()) {
            if (possession.targetId.equals(target)) {
                return true;
            }
        }
        return false;
    }

    public static void onEscapeKey(ServerPlayer presser) {
        // findTarget skips already-possessed players, so only the first matching possession is
        // boosted.
        for (Possession possession : ACTIVE.values()) {
            if (!possession.targetId.equals(presser.m_20148_())) continue;
            possession.strength += ESCAPE_KEY_BOOST;
            return;
        }
    }

    private static void end(ServerPlayer possessor, Possession possession, @Nullable ServerPlayer target) {
        ACTIVE.remove(possessor.m_20148_());
        LAST_POSSESSION_TIME.put(possessor.m_20148_(), possessor.m_9236_().m_46467_());
        // A null target means resolveTarget rejected it; looking it up again by UUID still
        // detaches a player who is online but, for example, dead or in another level.
        if (target == null) {
            MinecraftServer server = possessor.m_20194_();
            target = server == null ? null : server.m_6846_().m_11259_(possession.targetId);
        }
        if (target != null) {
            // Detach first, then stamp the possession time.
            ((WatcherPossessionAccessor) target).setPossessedByWatcher(false);
            WatcherEntity.setLastPossessedTimeFor(target);
            ServerPlayer victim = target;
            MorphNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> victim),
                    new PossessionMessage(possessor.m_20148_(), 0F, true));
            // Called with the victim's own current position and rotation rather than a new
            // location.
            victim.f_8906_.m_9774_(victim.m_20185_(), victim.m_20186_(), victim.m_20189_(),
                    victim.m_146908_(), victim.m_146909_());
        }
    }

    public static void clear(ServerPlayer possessor) {
        Possession possession = ACTIVE.get(possessor.m_20148_());
        // Passes no target so end looks it up by UUID itself.
        if (possession != null) end(possessor, possession, null);
    }

    /** Release this player from any nearby Watcher entity that is possessing them. */
    public static void releaseNpcHold(ServerPlayer player) {
        boolean changed = false;
        AABB box = player.m_20191_().m_82400_(NPC_RELEASE_RANGE);
        for (WatcherEntity watcher : player.m_9236_().m_45976_(WatcherEntity.class, box)) {
            // Matches each nearby Watcher entity against this player's UUID and clears the link on
            // every match.
            if (player.m_20148_().equals(watcher.getPossessedEntityUUID())) {
                watcher.setPossessedEntityUUID(null);
                changed = true;
            }
        }
        // The accessor flag and possessed time change only if some entity was actually holding
        // this player.
        if (changed) {
            ((WatcherPossessionAccessor) player).setPossessedByWatcher(false);
            WatcherEntity.setLastPossessedTimeFor(player);
        }
    }
}
