/*
 * Runs the Underzealot burrow. toggle buries or surfaces the player, and setBuried switches the
 * player's f_19794_ and m_20242_ flags, stores where and when digging began, plays the dig sound
 * and broadcasts the state. tick keeps a buried player's flags applied and, after
 * MAX_BURROW_TICKS, forces them up through forceSurface, which teleports them to the first
 * standable spot above. Every state change opens a TRANSITION_TICKS window in which toggle is
 * ignored, and surfacing arms the cooldown that gates the next dig. clear resets all of this
 * state.
 */
package com.talmetix.acmorph.server;

import com.github.alexmodguy.alexscaves.server.misc.ACSoundRegistry;
import com.talmetix.acmorph.MorphType;
import com.talmetix.acmorph.network.BurrowStateMessage;
import com.talmetix.acmorph.network.MorphNetwork;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

public final class MorphBurrow {

    private static final float DIG_VOLUME = 1.0F;
    private static final int TRANSITION_TICKS = 14;
    private static final double TARGET_CLEAR_RADIUS = 32.0;
    private static final int MAX_BURROW_TICKS = 160;
    private static final int COOLDOWN_TICKS = 600;

    private static final Set<UUID> BURIED = ConcurrentHashMap.newKeySet();

    /**
     * Level time before which toggle does nothing; it is set after each bury or surface to stop
     * rapid flipping.
     */
    private static final Map<UUID, Long> TRANSITION_UNTIL = new ConcurrentHashMap<>();

    /**
     * Position where burrowing began, used as a fallback surfacing spot and sent to clients.
     */
    private static final Map<UUID, Vec3> DIG_ANCHOR = new ConcurrentHashMap<>();

    /**
     * Level time when burrowing began, which tick compares against MAX_BURROW_TICKS.
     */
    private static final Map<UUID, Long> DIG_TIME = new ConcurrentHashMap<>();

    private MorphBurrow() {}

    public static boolean isBuried(UUID player) {
        return BURIED.contains(player);
    }

    public static void toggle(ServerPlayer player) {
        if (MorphManager.getType(player) != MorphType.UNDERZEALOT) return;
        UUID id = player.m_20148_();
        long now = player.m_9236_().m_46467_();
        Long until = TRANSITION_UNTIL.get(id);
        // Example: surfacing at time 500 stores 514, so toggles from 500 to 513 are ignored.
        if (until != null && now < until) return;

        if (BURIED.contains(id)) {
            setBuried(player, false);
            TRANSITION_UNTIL.put(id, now + TRANSITION_TICKS);
        } else {
            // Only digging in is gated: the cooldown armed by the last surfacing must have run
            // out, player.m_20096_() must hold and no ritual hold may be in progress. Surfacing
            // has none of these checks.
            if (!MorphCooldowns.ready(player, MorphCooldowns.UNDERZEALOT_BURROW)) return;
            if (player.m_20096_() && !MorphRitual.isHolding(id)) {
                setBuried(player, true);
                TRANSITION_UNTIL.put(id, now + TRANSITION_TICKS);
            }
        }
    }

    private static void setBuried(ServerPlayer player, boolean buried) {
        UUID id = player.m_20148_();
        if (buried) {
            BURIED.add(id);
            player.f_19794_ = true;
            player.m_20242_(true);
            player.m_20256_(Vec3.f_82478_);
            DIG_ANCHOR.put(id, player.m_20182_());
            DIG_TIME.put(id, player.m_9236_().m_46467_());
            clearNearbyTargets(player);
        } else {
            BURIED.remove(id);
            DIG_ANCHOR.remove(id);
            DIG_TIME.remove(id);
            restore(player);
            MorphCooldowns.arm(player, MorphCooldowns.UNDERZEALOT_BURROW, COOLDOWN_TICKS);
        }

        MorphAttributes.tickBurrowSpeed(player, buried);

        player.f_19864_ = true;
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                ACSoundRegistry.UNDERZEALOT_DIG.get(), SoundSource.HOSTILE, DIG_VOLUME, 1F);
        // Broadcast runs last so the message carries the anchor just stored, or no anchor after
        // surfacing because it was removed above.
        broadcast(player, buried);
    }

    private static void clearNearbyTargets(ServerPlayer player) {
        if (!(player.m_9236_() instanceof ServerLevel level)) return;
        AABB box = player.m_20191_().m_82400_(TARGET_CLEAR_RADIUS);
        for (Mob mob : level.m_45976_(Mob.class, box)) {
            if (mob.m_5448_() == player) mob.m_6710_(null);
        }
    }

    private static void restore(ServerPlayer player) {
        player.f_19794_ = false;
        player.m_20242_(false);
    }

    /**
     * While buried, f_19794_ and f_19789_ are set again on every call. Example: digging in at time
     * 1000 forces the player up on the first call at time 1160 or later.
     */
    public static void tick(ServerPlayer player) {
        UUID id = player.m_20148_();
        if (!BURIED.contains(id)) return;

        player.f_19794_ = true;
        player.f_19789_ = 0F;

        MorphAttributes.tickBurrowSpeed(player, true);

        Long digTime = DIG_TIME.get(id);
        if (digTime != null && player.m_9236_().m_46467_() - digTime >= MAX_BURROW_TICKS) {
            forceSurface(player);
        }
    }

    private static void forceSurface(ServerPlayer player) {
        UUID id = player.m_20148_();

        // The surface spot is found before setBuried(false), because that call removes the anchor
        // findSurface falls back on.
        Vec3 safe = findSurface(player, DIG_ANCHOR.get(id));
        setBuried(player, false);
        player.m_20256_(Vec3.f_82478_);
        player.f_19789_ = 0F;

        player.m_6021_(safe.f_82479_, safe.f_82480_, safe.f_82481_);
        TRANSITION_UNTIL.put(id, player.m_9236_().m_46467_() + TRANSITION_TICKS);
    }

    // Scans upward from the player's column for a free two-block space on solid ground
    private static Vec3 findSurface(ServerPlayer player, Vec3 anchor) {
        Level level = player.m_9236_();
        int x = Mth.m_14107_(player.m_20185_());
        int z = Mth.m_14107_(player.m_20189_());
        int startY = Mth.m_14107_(player.m_20186_());

        // Stops one below the level's m_151558_() value so the head block above the feet stays in
        // range. If nothing qualifies, it falls back to the dig anchor, then to the player's own
        // column at the start height.
        for (int y = startY; y < level.m_151558_() - 1; y++) {
            BlockPos feet = new BlockPos(x, y, z);
            if (isStandable(level, feet)) {
                return new Vec3(x + 0.5, y, z + 0.5);
            }
        }

        return anchor != null ? anchor : new Vec3(x + 0.5, startY, z + 0.5);
    }

    private static boolean isStandable(Level level, BlockPos feet) {
        BlockState below = level.m_8055_(feet.m_7495_());
        return below.m_280296_()
                && !level.m_8055_(feet).m_60828_(level, feet)
                && !level.m_8055_(feet.m_7494_()).m_60828_(level, feet.m_7494_());
    }

    @Nullable
    public static Vec3 digAnchor(UUID player) {
        // Null when nobody at all is buried; otherwise whatever anchor is stored for this player,
        // which may itself be null.
        return BURIED.isEmpty() ? null : DIG_ANCHOR.get(player);
    }

    private static void broadcast(ServerPlayer player, boolean buried) {
        MorphNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new BurrowStateMessage(player.m_20148_(), buried, DIG_ANCHOR.get(player.m_20148_())));
    }

    public static void syncTo(ServerPlayer viewer, ServerPlayer about) {
        MorphNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> viewer),
                new BurrowStateMessage(about.m_20148_(), isBuried(about.m_20148_()),
                        DIG_ANCHOR.get(about.m_20148_())));
    }

    /**
     * Drops all state; the restore, speed reset, rescue and broadcast run only if the player was
     * actually buried.
     */
    public static void clear(ServerPlayer player) {
        UUID id = player.m_20148_();
        TRANSITION_UNTIL.remove(id);
        DIG_ANCHOR.remove(id);
        DIG_TIME.remove(id);
        if (BURIED.remove(id)) {
            restore(player);
            MorphAttributes.tickBurrowSpeed(player, false);
            MorphSurfacing.rescue(player);
            broadcast(player, false);
        }
    }
}
