/*
 * Drives the sacrifice ritual for a morphed player. Nearby UnderzealotEntity hunters are steered
 * to grab the player. A carrier with enough worship time and another underzealot praying nearby
 * starts a 300-tick countdown. When the countdown ends, the player is dismounted and re-morphed:
 * to FORSAKEN when currently VESPER, otherwise to WATCHER. tick runs the countdown first, then the
 * carried step, then the capture step; STEERED holds the hunter id chasing each player and
 * COUNTDOWN the ticks left.
 */
package com.talmetix.acmorph.server;

import com.github.alexmodguy.alexscaves.client.particle.ACParticleRegistry;
import com.github.alexmodguy.alexscaves.server.entity.living.UnderzealotEntity;
import com.github.alexmodguy.alexscaves.server.misc.ACAdvancementTriggerRegistry;
import com.github.alexmodguy.alexscaves.server.misc.ACSoundRegistry;
import com.talmetix.acmorph.MorphType;
import com.talmetix.acmorph.network.AbilityAnimationMessage;
import com.talmetix.acmorph.network.MorphNetwork;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

public final class GloomothSacrifice {

    /**
     * Hunters are searched for in a box grown by 20 around the player, keep chasing while closer
     * than 32, and grab the player at under 1.4.
     */
    private static final double CAPTURE_SEARCH_RADIUS = 20.0;
    private static final double CAPTURE_MAX_DISTANCE = 32.0;
    private static final double CAPTURE_GRAB_RANGE = 1.4;
    /**
     * The most open blocks below the player that a valid position allows: 4 for a gloomoth, 9 for
     * a flying vesper, 3 for a hanging one.
     */
    private static final int GLOOMOTH_VALID_DISTANCE = 4;
    private static final int VESPER_FLYING_VALID_DISTANCE = 9;
    private static final int VESPER_HANGING_VALID_DISTANCE = 3;
    /**
     * Countdown length in ticks; explosion particles show once the decremented value drops below
     * 10.
     */
    private static final int SACRIFICE_COUNTDOWN = 300;
    private static final int EXPLOSION_FROM = 10;
    private static final float SACRIFICE_WITNESS_RANGE = 64.0f;
    private static final float BOOM_VOLUME = 8.0f;

    private static final Map<UUID, Integer> STEERED = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> COUNTDOWN = new ConcurrentHashMap<>();
    /**
     * Per-thread flag that is true only inside forceDismount's m_8127_() call, which
     * isDismountAllowed reports.
     */
    private static final ThreadLocal<Boolean> ALLOW_DISMOUNT = ThreadLocal.withInitial(() -> false);

    /**
     * Praying underzealots are counted within 12 of the carrier, and one besides the carrier is
     * enough.
     */
    private static final double PRAYER_COUNT_RADIUS = 12.0;
    private static final int REQUIRED_PRAYERS = 1;

    private GloomothSacrifice() {
    }

    public static boolean isDismountAllowed() {
        return ALLOW_DISMOUNT.get();
    }

    /**
     * finally resets the flag even if m_8127_() throws, so later dismounts are not reported as
     * allowed.
     */
    public static void forceDismount(Entity entity) {
        ALLOW_DISMOUNT.set(true);
        try {
            entity.m_8127_();
        } finally {
            ALLOW_DISMOUNT.set(false);
        }
    }

    public static void tick(ServerPlayer player) {
        // While m_7500_() holds, no capture or carrying runs: steering is dropped and any
        // underzealot ride is ended, yet a running countdown still advances.
        if (player.m_7500_()) {
            STEERED.remove(player.m_20148_());
            if (player.m_20202_() instanceof UnderzealotEntity) {
                forceDismount(player);
            }
            if (COUNTDOWN.containsKey(player.m_20148_())) {
                tickCountdown(player);
            }
            return;
        }
        if (COUNTDOWN.containsKey(player.m_20148_())) {
            tickCountdown(player);
        } else if (player.m_20202_() instanceof UnderzealotEntity carrier) {
            tickCarried(player, carrier);
        } else {
            tickCapture(player);
        }
    }

    /**
     * Capture is skipped, and steering dropped, when m_5833_() or m_20159_() holds, when the
     * position is not valid, or when MorphRitual holds the player as a victim.
     */
    private static void tickCapture(ServerPlayer player) {
        UUID id = player.m_20148_();
        if (player.m_5833_() || player.m_20159_() || !isValidSacrificePosition(player)
                || MorphRitual.isHeldVictim(player.m_19879_())) {
            STEERED.remove(id);
            return;
        }
        ServerLevel level = (ServerLevel) player.m_9236_();
        UnderzealotEntity hunter = null;
        Integer steeredId = STEERED.get(id);
        // A steered hunter is kept while it is still a capture candidate and within 32; line of
        // sight is checked only when a hunter is first chosen.
        if (steeredId != null && level.m_6815_(steeredId) instanceof UnderzealotEntity uz
                && isCaptureCandidate(uz) && uz.m_20270_(player) < CAPTURE_MAX_DISTANCE) {
            hunter = uz;
        } else {
            STEERED.remove(id);
            // A new search runs only on every tenth value of f_19797_, which limits the box scans.
            if (player.f_19797_ % 10 == 0) {
                hunter = findHunter(player, level);
                if (hunter != null) {
                    STEERED.put(id, hunter.m_19879_());
                }
            }
        }
        if (hunter == null) {
            return;
        }
        double distance = hunter.m_20270_(player);
        // The path goal is renewed every tick; within 1.4 the player is put onto the hunter
        // through m_7998_ and steering ends, after which tick takes the carried branch.
        hunter.m_21573_().m_5624_(player, 1.0);
        if (distance < CAPTURE_GRAB_RANGE) {
            player.m_7998_(hunter, true);
            STEERED.remove(id);
            return;
        }
        Vec3 sub = player.m_20182_().m_82546_(hunter.m_20182_());
        // When the offset from hunter to player passes the f_82480_ > 0.5 and m_165924_() < 2.0
        // checks, and the hunter is not buried and m_20096_() holds, m_6135_() is called on the
        // hunter.
        if (!hunter.isBuried() && sub.f_82480_ > 0.5 && sub.m_165924_() < 2.0 && hunter.m_20096_()) {
            hunter.m_6135_();
        }
    }

    /**
     * Returns the candidate with the smallest m_20280_ to the player among those that pass
     * isCaptureCandidate and m_142582_, or null if there are none.
     */
    private static UnderzealotEntity findHunter(ServerPlayer player, ServerLevel level) {
        AABB box = player.m_20191_().m_82400_(CAPTURE_SEARCH_RADIUS);
        UnderzealotEntity closest = null;
        for (UnderzealotEntity uz : level.m_45976_(UnderzealotEntity.class, box)) {
            if (isCapturedCandidateFor(uz, player)
                    && (closest == null || uz.m_20280_(player) < closest.m_20280_(player))) {
                closest = uz;
            }
        }
        return closest;
    }

    private static boolean isCapturedCandidateFor(UnderzealotEntity uz, ServerPlayer player) {
        return isCaptureCandidate(uz) && uz.m_142582_(player);
    }

    private static boolean isCaptureCandidate(UnderzealotEntity uz) {
        return uz.m_6084_() && !uz.isCarrying() && !uz.isPackFollower()
                && uz.sacrificeCooldown <= 0 && !uz.isBuried();
    }

    /**
     * Walks down from the player's own block while m_46859_ holds and the block is above
     * m_141937_(), for at most limit steps. Example, limit 4: if the player's block and the one
     * below are open, the walk stops at downBy 2, which is valid; four open blocks reach 4, which
     * is not.
     */
    private static boolean isValidSacrificePosition(ServerPlayer player) {
        int limit = validDistanceFromGround(player);
        int downBy = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(player.m_146903_(),
                player.m_146904_(), player.m_146907_());
        while (player.m_9236_().m_46859_(pos) && pos.m_123342_() > player.m_9236_().m_141937_() && downBy < limit) {
            pos.m_122184_(0, -1, 0);
            downBy++;
        }
        return downBy < limit;
    }

    private static int validDistanceFromGround(ServerPlayer player) {
        if (MorphManager.getType(player) == MorphType.VESPER) {
            return VesperAbilities.isHanging(player.m_20148_()) ? VESPER_HANGING_VALID_DISTANCE
                    : VESPER_FLYING_VALID_DISTANCE;
        }
        return GLOOMOTH_VALID_DISTANCE;
    }

    /**
     * The countdown starts once getWorshipTime() exceeds 200, cloudCooldown is spent and a prayer
     * is found; beginCountdown ignores repeats.
     */
    private static void tickCarried(ServerPlayer player, UnderzealotEntity carrier) {
        if (carrier.getWorshipTime() > 200 && carrier.cloudCooldown <= 0
                && hasRequiredPrayers(carrier)) {
            beginCountdown(player, carrier);
        }
    }

    /**
     * Returns as soon as REQUIRED_PRAYERS is reached; the carrier itself is never counted.
     */
    private static boolean hasRequiredPrayers(UnderzealotEntity carrier) {
        int prayers = 0;
        AABB box = carrier.m_20191_().m_82400_(PRAYER_COUNT_RADIUS);
        for (UnderzealotEntity uz : carrier.m_9236_().m_45976_(UnderzealotEntity.class, box)) {
            if (uz != carrier && uz.m_6084_() && uz.isPraying()) {
                prayers++;
                if (prayers >= REQUIRED_PRAYERS) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * carrier may be null; a countdown that is already running is not restarted, and the carrier's
     * cloudCooldown is set to 400.
     */
    public static void beginCountdown(ServerPlayer victim, UnderzealotEntity carrier) {
        if (COUNTDOWN.containsKey(victim.m_20148_())) {
            return;
        }
        if (carrier != null) {
            carrier.cloudCooldown = 400;
        }
        COUNTDOWN.put(victim.m_20148_(), SACRIFICE_COUNTDOWN);
        MorphRitual.setSacrificeVictimPose(victim, true);
    }

    public static boolean isCountingDown(UUID player) {
        return COUNTDOWN.containsKey(player);
    }

    /**
     * Example: from 300, the stored value runs from 299 down to 0, with particles once it is below
     * 10; the next tick computes -1, removes the entry, resets the pose and transforms the player,
     * 301 ticks after the start.
     */
    private static void tickCountdown(ServerPlayer player) {
        UUID id = player.m_20148_();
        int left = COUNTDOWN.getOrDefault(id, 0) - 1;
        ServerLevel level = (ServerLevel) player.m_9236_();
        if (left < EXPLOSION_FROM) {
            int count = 1 + player.m_217043_().m_188503_(4);
            level.m_8767_(ACParticleRegistry.UNDERZEALOT_EXPLOSION.get(),
                    player.m_20185_(), player.m_20186_() + player.m_20206_() * 0.5,
                    player.m_20189_(), count, 0.5, 0.5, 0.5, 0.0);
        }
        if (left < 0) {
            COUNTDOWN.remove(id);
            MorphRitual.setSacrificeVictimPose(player, false);
            transform(player, level);
        } else {
            COUNTDOWN.put(id, left);
        }
    }

    /**
     * The vehicle is read before forceDismount so the carrier is still known afterwards; it gets a
     * sacrificeCooldown of 6000 plus a random roll.
     */
    private static void transform(ServerPlayer player, ServerLevel level) {
        MorphType outcome = MorphManager.getType(player) == MorphType.VESPER
                ? MorphType.FORSAKEN : MorphType.WATCHER;
        Entity vehicle = player.m_20202_();
        forceDismount(player);
        if (vehicle instanceof UnderzealotEntity carrier) {
            carrier.sacrificeCooldown = 6000 + carrier.m_217043_().m_188503_(6000);
            carrier.triggerIdleDigging();
        }
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                outcome == MorphType.FORSAKEN ? ACSoundRegistry.FORSAKEN_SPAWN.get()
                        : ACSoundRegistry.WATCHER_SPAWN.get(),
                SoundSource.HOSTILE, BOOM_VOLUME, 1.0f);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                ACSoundRegistry.UNDERZEALOT_TRANSFORMATION.get(),
                SoundSource.HOSTILE, BOOM_VOLUME, 1.0f);
        // The grown box reaches beyond 64 at its corners, so the distance check trims the
        // witnesses to those closer than 64.
        for (Player witness : level.m_45976_(Player.class,
                player.m_20191_().m_82400_(SACRIFICE_WITNESS_RANGE))) {
            if (witness.m_20270_(player) < SACRIFICE_WITNESS_RANGE) {
                ACAdvancementTriggerRegistry.UNDERZEALOT_SACRIFICE.triggerForEntity(witness);
            }
        }
        // The morph changes after the sounds and triggers; only FORSAKEN also sends animation 8 to
        // the trackers and the player.
        MorphManager.setMorph(player, outcome, false);
        if (outcome == MorphType.FORSAKEN) {
            MorphNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                    new AbilityAnimationMessage(player.m_20148_(), 8));
        }
    }

    /**
     * The pose is reset only when a countdown was running, and the ride is ended through
     * forceDismount so the dismount is reported as allowed.
     */
    public static void clear(ServerPlayer player) {
        STEERED.remove(player.m_20148_());
        if (COUNTDOWN.remove(player.m_20148_()) != null) {
            MorphRitual.setSacrificeVictimPose(player, false);
        }
        if (player.m_20202_() instanceof UnderzealotEntity) {
            forceDismount(player);
        }
    }
}
