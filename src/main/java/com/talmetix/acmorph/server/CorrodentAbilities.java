/*
 * Keeps per-player server state for the CORRODENT morph's bite, dig and fear abilities in
 * concurrent collections keyed by player UUID, and sends the matching network messages and sounds.
 * requestBite only starts a bite; tick, called per player, later deals its damage, retires it,
 * re-evaluates fear and reapplies the digging flags. The three states exclude each other: a bite
 * cannot start while digging or afraid, digging cannot start during a bite or fear, and digging
 * clears fear. setDig toggles digging behind the "corrodent_dig" cooldown, and the clear overloads
 * drop a player's entries.
 */
package com.talmetix.acmorph.server;

import com.github.alexmodguy.alexscaves.server.block.VolcanicCoreBlock;
import com.github.alexmodguy.alexscaves.server.misc.ACSoundRegistry;
import com.talmetix.acmorph.MorphType;
import com.talmetix.acmorph.network.CorrodentAttackAnimationMessage;
import com.talmetix.acmorph.network.CorrodentDigMessage;
import com.talmetix.acmorph.network.MorphNetwork;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.Tags;
import net.minecraftforge.network.PacketDistributor;

public final class CorrodentAbilities {

    /**
     * Fear starts only above FEAR_ENTER_LIGHT and ends only at or below LIGHT_THRESHOLD, so a
     * contribution of 8 or 9 leaves the current fear state unchanged.
     */
    public static final int LIGHT_THRESHOLD = 7;
    public static final int FEAR_ENTER_LIGHT = 9;
    /**
     * tick deals damage when exactly 8 have elapsed and drops the bite at 15 or more, which also
     * blocks a new request until then.
     */
    private static final int BITE_ANIM_LENGTH = 15;
    private static final int BITE_DAMAGE_TICK = 8;
    private static final double BITE_REACH_PAD = 1.0;
    private static final float BITE_DAMAGE_MULT = 1.5f;
    private static final double BITE_KNOCKBACK = 0.6499999999999999;
    private static final float BITE_VEHICLE_MULT = 0.5f;
    private static final float VOLUME = 1.0f;
    /**
     * The fear scan covers 13 x 7 x 13 positions, 1183 block reads per call.
     */
    public static final int FEAR_SCAN_RADIUS_H = 6;
    public static final int FEAR_SCAN_RADIUS_V = 3;
    private static final double TARGET_CLEAR_RADIUS = 32.0;

    /**
     * Each collection holds at most one entry per player UUID, and entries leave only through the
     * methods below.
     */
    private static final Map<UUID, Bite> BITES = new ConcurrentHashMap<>();
    private static final Set<UUID> DIGGING = ConcurrentHashMap.newKeySet();
    private static final Set<UUID> AFRAID = ConcurrentHashMap.newKeySet();
    private static final Map<UUID, BlockPos> FEAR_SOURCES = new ConcurrentHashMap<>();

    private CorrodentAbilities() {
    }

    /**
     * hitTargets records entity ids from m_19879_, so no id is damaged twice within one bite.
     */
    private static final class Bite {
        final int startTick;
        final Set<Integer> hitTargets = new HashSet<>();

        Bite(int startTick) {
            this.startTick = startTick;
        }
    }

    /**
     * Ignored unless the player is CORRODENT with no running bite, not digging and not afraid;
     * damage is deferred to tick, so this only records the start and plays the animation and
     * sound.
     */
    public static void requestBite(ServerPlayer player) {
        if (MorphManager.getType(player) != MorphType.CORRODENT
                || BITES.containsKey(player.m_20148_())
                || DIGGING.contains(player.m_20148_())
                || isAfraid(player)) {
            return;
        }
        BITES.put(player.m_20148_(), new Bite(player.f_19797_));
        MorphNetwork.CHANNEL.send(
                PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new CorrodentAttackAnimationMessage(player.m_20148_()));
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                ACSoundRegistry.CORRODENT_ATTACK.get(), SoundSource.HOSTILE, VOLUME, player.m_6100_());
    }

    private static void dealBiteDamage(ServerPlayer player, Bite bite) {
        // Example: an attribute value of 4.0 gives 6.0 damage.
        float damage = (float) player.m_21133_(Attributes.f_22281_) * BITE_DAMAGE_MULT;
        // The search box is padded beyond the per-target reach so wide targets are still
        // collected; a width of 0.6 inflates it by 3.6 on every side.
        double searchReach = player.m_20205_() + BITE_REACH_PAD + 2.0;
        AABB box = player.m_20191_().m_82400_(searchReach);
        Vec3 facing = Vec3.m_82498_(0.0f, player.m_146908_());
        for (LivingEntity target : MorphTargets.livingTargets(player.m_9236_(), box, null)) {
            if (target == player || !target.m_6084_() || target.m_5833_()) {
                continue;
            }
            if (bite.hitTargets.contains(target.m_19879_())) {
                continue;
            }
            double maxDist = player.m_20205_() + target.m_20205_() + BITE_REACH_PAD;
            if (!MorphTargets.canReach(player, target, maxDist)) {
                continue;
            }
            // A dot product below -0.1 means the target lies more than about 96 degrees from the
            // facing; the length check avoids normalizing a zero offset when both stand at the
            // same spot.
            Vec3 toTarget = new Vec3(target.m_20185_() - player.m_20185_(), 0,
                    target.m_20189_() - player.m_20189_());
            // Skip targets behind the player (multipart entities are always hit)
            if (!MorphTargets.isMultipart(target)
                    && toTarget.m_82556_() > 1.0E-4
                    && facing.m_82526_(toTarget.m_82541_()) < -0.1) {
                continue;
            }
            // Only when m_6469_ returns true is the target recorded, pushed by the offset from
            // target to player, flagged through f_19864_, and its vehicle hit for half damage,
            // e.g. 6.0 gives 3.0.
            if (target.m_6469_(player.m_269291_().m_269075_(player), damage)) {
                bite.hitTargets.add(target.m_19879_());
                target.m_147240_(BITE_KNOCKBACK,
                        player.m_20185_() - target.m_20185_(),
                        player.m_20189_() - target.m_20189_());
                target.f_19864_ = true;
                Entity vehicle = target.m_20202_();
                if (vehicle != null) {
                    vehicle.m_6469_(player.m_269291_().m_269075_(player),
                            damage * BITE_VEHICLE_MULT);
                }
            }
        }
    }

    public static boolean isDigging(UUID player) {
        return DIGGING.contains(player);
    }

    /**
     * The type check covers both directions, so a player no longer CORRODENT cannot stop digging
     * here; clear(ServerPlayer) handles that case.
     */
    public static void setDig(ServerPlayer player, boolean digging) {
        if (MorphManager.getType(player) != MorphType.CORRODENT) {
            return;
        }
        UUID id = player.m_20148_();
        if (digging) {
            if (BITES.containsKey(id) || isAfraid(player)
                    || DIGGING.contains(id)) {
                return;
            }
            // The cooldown is read when digging starts but armed only when it stops, so it counts
            // from the end of a dig.
            if (!MorphCooldowns.ready(player, "corrodent_dig")) {
                return;
            }
            DIGGING.add(id);
            player.f_19789_ = 0.0f;
            // Mobs that targeted the player drop that target as the dig begins.
            clearNearbyTargets(player);
            broadcast(player, true);
        } else {
            // A stop request from a player who is not digging returns here, so the cooldown, sound
            // and message are not repeated.
            if (!DIGGING.remove(id)) {
                return;
            }
            // Arms 300 for "corrodent_dig" and then undoes the m_20242_ flag that tick keeps
            // setting while digging.
            MorphCooldowns.arm(player, "corrodent_dig", 300);
            player.m_20242_(false);
            player.f_19789_ = 0.0f;
            player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    ACSoundRegistry.CORRODENT_DIG_STOP.get(), SoundSource.HOSTILE, VOLUME, player.m_6100_());
            broadcast(player, false);
        }
    }

    /**
     * Unlike a normal stop, arms no cooldown and plays no sound, but also clears f_19794_ and
     * calls MorphSurfacing.rescue before telling clients.
     */
    private static void forceStopDigging(ServerPlayer player) {
        UUID id = player.m_20148_();
        DIGGING.remove(id);
        player.m_20242_(false);
        player.f_19789_ = 0.0f;
        player.f_19794_ = false;
        MorphSurfacing.rescue(player);
        broadcast(player, false);
    }

    private static void clearNearbyTargets(ServerPlayer player) {
        // Outside a ServerLevel no mobs are touched.
        if (!(player.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        AABB box = player.m_20191_().m_82400_(TARGET_CLEAR_RADIUS);
        // Only mobs within 32 of the player's box whose m_5448_ is this player lose their target;
        // others keep theirs.
        for (Mob mob : level.m_45976_(Mob.class, box)) {
            if (mob.m_5448_() == player) {
                mob.m_6710_(null);
            }
        }
    }

    /**
     * Returns false for the fifteen listed blocks, anything tagged glass or glass pane, and any
     * VolcanicCoreBlock; every other state, air included, passes.
     */
    public static boolean canDigThrough(BlockState state) {
        if (state.m_60713_(Blocks.f_50375_)
                || state.m_60713_(Blocks.f_50752_)
                || state.m_60713_(Blocks.f_50272_)
                || state.m_60713_(Blocks.f_50448_)
                || state.m_60713_(Blocks.f_50447_)
                || state.m_60713_(Blocks.f_50257_)
                || state.m_60713_(Blocks.f_50258_)
                || state.m_60713_(Blocks.f_50446_)
                || state.m_60713_(Blocks.f_50678_)
                || state.m_60713_(Blocks.f_152480_)
                || state.m_60713_(Blocks.f_50110_)
                || state.m_60713_(Blocks.f_220863_)
                || state.m_60713_(Blocks.f_50677_)
                || state.m_60713_(Blocks.f_50454_)
                || state.m_60713_(Blocks.f_152498_)) {
            return false;
        }
        if (state.m_204336_(Tags.Blocks.GLASS)
                || state.m_204336_(Tags.Blocks.GLASS_PANES)) {
            return false;
        }
        return !(state.m_60734_() instanceof VolcanicCoreBlock);
    }

    public static boolean isAfraid(ServerPlayer player) {
        return AFRAID.contains(player.m_20148_());
    }

    /**
     * Example with an emission of 15: at Manhattan distance 5 the contribution is 10, which starts
     * fear; it continues through distances 6 and 7 and ends at distance 8, where it falls to 7.
     */
    private static void updateFear(ServerPlayer player) {
        UUID id = player.m_20148_();
        if (DIGGING.contains(id)) {
            AFRAID.remove(id);
            FEAR_SOURCES.remove(id);
            return;
        }
        BlockPos tracked = FEAR_SOURCES.get(id);
        // Once afraid, stay afraid until the tracked source's light drops to the lower threshold
        if (AFRAID.contains(id) && tracked != null) {
            if (lightContribution(player.m_9236_(), tracked, player.m_20183_())
                    <= LIGHT_THRESHOLD) {
                AFRAID.remove(id);
                FEAR_SOURCES.remove(id);
            }
            return;
        }
        // The candidate is the nearest emitter, not the brightest, so a dim nearby block can hide
        // a bright one a little farther away.
        BlockPos nearest = nearestLightSource(player.m_9236_(), player);
        if (nearest != null
                && lightContribution(player.m_9236_(), nearest, player.m_20183_())
                > FEAR_ENTER_LIGHT) {
            AFRAID.add(id);
            FEAR_SOURCES.put(id, nearest);
        } else {
            AFRAID.remove(id);
            FEAR_SOURCES.remove(id);
        }
    }

    /**
     * Returns null when no scanned block has m_60791_ above 0; distance is measured to block
     * centres, and the strict comparison keeps the first of equally near blocks in dx, dy, dz
     * order.
     */
    @Nullable
    public static BlockPos nearestLightSource(Level level, Player player) {
        BlockPos origin = player.m_20183_();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        BlockPos nearest = null;
        double nearestSqr = Double.MAX_VALUE;
        for (int dx = -FEAR_SCAN_RADIUS_H; dx <= FEAR_SCAN_RADIUS_H; dx++) {
            for (int dy = -FEAR_SCAN_RADIUS_V; dy <= FEAR_SCAN_RADIUS_V; dy++) {
                for (int dz = -FEAR_SCAN_RADIUS_H; dz <= FEAR_SCAN_RADIUS_H; dz++) {
                    cursor.m_122178_(origin.m_123341_() + dx, origin.m_123342_() + dy,
                            origin.m_123343_() + dz);
                    if (level.m_8055_(cursor).m_60791_() <= 0) {
                        continue;
                    }
                    double distSqr = player.m_20275_(
                            cursor.m_123341_() + 0.5,
                            cursor.m_123342_() + 0.5,
                            cursor.m_123343_() + 0.5);
                    if (distSqr < nearestSqr) {
                        nearestSqr = distSqr;
                        // The stored value comes from cursor.m_7949_() rather than cursor itself,
                        // which the loop keeps reassigning.
                        nearest = cursor.m_7949_();
                    }
                }
            }
        }
        return nearest;
    }

    // Emitted light minus the Manhattan distance to the given position
    public static int lightContribution(Level level, BlockPos source, BlockPos at) {
        int emission = level.m_8055_(source).m_60791_();
        // A far source can go negative, e.g. emission 14 at distance 20 gives -6, below both
        // thresholds.
        return emission <= 0 ? 0 : emission - source.m_123333_(at);
    }

    /**
     * Order matters: the bite advances first, then fear, then the digging flags. A bite started at
     * 100 damages at 108 and ends at 115; if no call lands on exactly 108 it deals no damage but
     * still ends.
     */
    public static void tick(ServerPlayer player) {
        UUID id = player.m_20148_();
        Bite bite = BITES.get(id);
        if (bite != null) {
            int elapsed = player.f_19797_ - bite.startTick;
            if (elapsed == BITE_DAMAGE_TICK) {
                dealBiteDamage(player, bite);
            }
            if (elapsed >= BITE_ANIM_LENGTH) {
                BITES.remove(id);
            }
        }
        updateFear(player);
        if (DIGGING.contains(id)) {
            // Reapplied on every call while digging, because only the stop paths set m_20242_ back
            // to false.
            player.m_20242_(true);
            player.f_19789_ = 0.0f;
        }
    }

    private static void broadcast(ServerPlayer player, boolean digging) {
        MorphNetwork.CHANNEL.send(
                PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new CorrodentDigMessage(player.m_20148_(), digging));
    }

    /**
     * Sends nothing when the other player is not digging, so the viewer receives only a true dig
     * message, never a false one.
     */
    public static void syncTo(ServerPlayer viewer, ServerPlayer about) {
        if (DIGGING.contains(about.m_20148_())) {
            MorphNetwork.CHANNEL.send(
                    PacketDistributor.PLAYER.with(() -> viewer),
                    new CorrodentDigMessage(about.m_20148_(), true));
        }
    }

    /**
     * When digging, goes through forceStopDigging so flags are reset, MorphSurfacing.rescue runs
     * and clients are told the dig ended.
     */
    public static void clear(ServerPlayer player) {
        BITES.remove(player.m_20148_());
        AFRAID.remove(player.m_20148_());
        FEAR_SOURCES.remove(player.m_20148_());
        if (DIGGING.contains(player.m_20148_())) {
            forceStopDigging(player);
        }
    }

    /**
     * Only drops the stored state: the entity is not touched, no message is sent and no rescue
     * happens.
     */
    public static void clear(UUID player) {
        BITES.remove(player);
        AFRAID.remove(player);
        FEAR_SOURCES.remove(player);
        DIGGING.remove(player);
    }
}
