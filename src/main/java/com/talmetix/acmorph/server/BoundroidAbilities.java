package com.talmetix.acmorph.server;

import com.github.alexmodguy.alexscaves.server.entity.ACEntityRegistry;
import com.github.alexmodguy.alexscaves.server.entity.living.BoundroidEntity;
import com.github.alexmodguy.alexscaves.server.misc.ACSoundRegistry;
import com.talmetix.acmorph.AlexsCavesMorph;
import com.talmetix.acmorph.MorphType;
import com.talmetix.acmorph.mixin.MobAccessor;
import com.talmetix.acmorph.network.BoundroidStateMessage;
import com.talmetix.acmorph.network.MorphNetwork;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

/**
 * Per-player Boundroid morph state: chain latching, the daze when the
 * winch is hurt, the slam ability, and the companion head.
 */
public final class BoundroidAbilities {
    public static final String COMPANION_TAG = "acmorph_companion";

    private BoundroidAbilities() {
    }

    private static final class State {
        boolean latched;
        int dazeTicks;
        boolean syncedLatched;
        boolean syncedDazed;
        UUID headId;
    }

    private static final Map<UUID, State> STATES = new ConcurrentHashMap<>();
    // Players currently being hurt through hurtThroughHead; that damage must not daze the winch.
    private static final Set<UUID> FORWARDING_HEAD_DAMAGE = ConcurrentHashMap.newKeySet();

    private static State state(UUID player) {
        return STATES.computeIfAbsent(player, id -> new State());
    }

    public static boolean isLatched(UUID player) {
        State state = STATES.get(player);
        return state != null && state.latched;
    }

    public static boolean isDazed(UUID player) {
        State state = STATES.get(player);
        return state != null && state.dazeTicks > 0;
    }

    /** Whether {@code head} is the player's current companion. */
    public static boolean isCurrentCompanion(UUID player, UUID head) {
        State state = STATES.get(player);
        return state != null && head.equals(state.headId);
    }

    /** Sets the latched state on the server and broadcasts it, suppressing redundant packets. */
    public static void setLatched(ServerPlayer player, boolean latched) {
        if (MorphManager.getType(player) != MorphType.BOUNDROID) {
            return;
        }
        State state = state(player.m_20148_());
        boolean was = state.latched;
        // A latch is refused while dazed, so calling this during a daze always ends any current
        // latch.
        state.latched = latched && state.dazeTicks <= 0;
        // This holds only when a latch was active and the daze forced it off, so a plain unlatch
        // stays silent.
        if (was && !state.latched && state.dazeTicks > 0) {
            // The latch was ended while dazed: play the daze sound.
            player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    ACSoundRegistry.BOUNDROID_DAZED.get(), SoundSource.HOSTILE, 2.0F, 1.0F);
        }
        // Packets go out only when the latch differs from what clients were last sent.
        if (state.latched != state.syncedLatched) {
            broadcastState(player, state);
        }
    }

    /**
     * Dazes the player when the winch is hurt by a non-projectile damage source
     * that has a direct entity, unless the damage is being forwarded through the head.
     */
    public static void onWinchHurt(ServerPlayer player, DamageSource source) {
        if (MorphManager.getType(player) != MorphType.BOUNDROID
                || FORWARDING_HEAD_DAMAGE.contains(player.m_20148_())) {
            return;
        }
        // Projectiles don't daze; anything else with a direct entity does.
        if (source.m_7640_() != null && !(source.m_7640_() instanceof Projectile)) {
            State state = state(player.m_20148_());
            // 60 ticks is three seconds at 20 ticks per second; a new hit restarts the count
            // rather than adding to it.
            state.dazeTicks = DAZE_TICKS;
            broadcastState(player, state);
        }
    }

    /**
     * Hurts the player with {@code source}/{@code amount} without dazing the
     * winch (the forwarding guard above).
     *
     * @return whether the hit actually applied
     */
    public static boolean hurtThroughHead(ServerPlayer player, DamageSource source, float amount) {
        UUID id = player.m_20148_();
        // The finally block must remove the mark even if the hurt call throws; a leftover mark
        // would stop this player from ever being dazed again.
        FORWARDING_HEAD_DAMAGE.add(id);
        try {
            return player.m_6469_(source, amount);
        } finally {
            FORWARDING_HEAD_DAMAGE.remove(id);
        }
    }

    /** Starts a slam on the companion head, if it can and the cooldown allows. */
    public static void requestSlam(ServerPlayer player) {
        if (MorphManager.getType(player) != MorphType.BOUNDROID) {
            return;
        }
        BoundroidEntity head = getHead(player);
        if (head == null || head.stopSlammingFor > 0) {
            return;
        }
        // The cooldown is checked last, so a request refused for having no head or for
        // stopSlammingFor does not use it up.
        if (!MorphCooldowns.tryUse(player, "boundroid_slam", 120)) {
            return;
        }
        head.setSlamming(true);
    }

    public static void tick(ServerPlayer player) {
        if (MorphManager.getType(player) != MorphType.BOUNDROID) {
            return;
        }
        State state = state(player.m_20148_());
        if (state.dazeTicks > 0) {
            // The count drops before the head is updated, so the head stops being scared on the
            // same tick the daze ends.
            state.dazeTicks--;
        }
        BoundroidEntity head = ensureHead(player, state);
        if (head != null) {
            // Keep the head linked to this player every tick.
            head.setWinchUUID(player.m_20148_());
            setWinchId(head, player.m_19879_());
            head.setScared(state.dazeTicks > 0);
            chainPull(player, head, state);
        }
        boolean dazed = state.dazeTicks > 0;
        // The countdown itself is not re-sent each tick; a broadcast goes out only when latch or
        // dazed flips, which includes the daze running out.
        if (state.latched != state.syncedLatched || dazed != state.syncedDazed) {
            broadcastState(player, state);
        }
    }

    private static final double CHAIN_LATCHED = 1.25;
    private static final double CHAIN_BREATHE = 0.25;
    private static final double CHAIN_LOOSE = 3.5;
    /** How strongly the head is pulled toward the player, scaled by the remaining stretch. */
    private static final float PULL_SPEED = 0.1F;

    /** Past this distance, a head that can't see the player passes through blocks. */
    private static final double NOCLIP_DRAG_DISTANCE = 7.0;
    /** Search radius for re-finding a head already linked to the player. */
    private static final double HEAD_SCAN_RADIUS = 64.0;
    private static final int DAZE_TICKS = 60;

    /** Hang distance: breathes tight while latched and stays loose otherwise. */
    public static double chainGoal(boolean latched, int tickCount) {
        // Latched, the goal swings between 1.0 and 1.5 (1.25 ± 0.25) over about 63 ticks (2π /
        // 0.1); unlatched it stays 3.5.
        return latched
                ? CHAIN_LATCHED + Math.sin(tickCount * 0.1F) * CHAIN_BREATHE
                : CHAIN_LOOSE;
    }

    private static void chainPull(ServerPlayer player, BoundroidEntity head, State state) {
        double distance = head.m_20270_(player);
        double distanceGoal = chainGoal(state.latched, player.f_19797_);

        // Noclip only while the head has lost sight of the player and is far behind.
        boolean headNoClip = !head.m_142582_(player)
                && !head.stopPullingUp()
                && distance > NOCLIP_DRAG_DISTANCE;

        if (distance > distanceGoal && !head.stopPullingUp()) {
            Vec3 pull = player.m_20182_().m_82546_(head.m_20182_());
            // The direction is capped to length 1, so the pull depends on the stretch, not on the
            // raw gap.
            if (pull.m_82553_() > 1.0) {
                pull = pull.m_82541_();
            }
            head.draggedClimable = true;
            // Existing motion is damped (0.95 sideways, 0.7 vertical) before the pull is added.
            // For example, distance 5 against goal 3.5 gives a stretch capped at 1, adding 0.1;
            // distance 4 adds 0.05.
            head.m_20256_(head.m_20184_()
                    .m_82542_(0.95F, 0.7F, 0.95F)
                    .m_82549_(pull.m_82490_(PULL_SPEED * Math.min(distance - distanceGoal, 1.0))));
        } else {
            head.draggedClimable = false;
        }

        // This is assigned every tick, so noclip ends as soon as its conditions stop holding.
        head.f_19794_ = headNoClip;
    }

    public static BoundroidEntity getHead(ServerPlayer player) {
        State state = STATES.get(player.m_20148_());
        if (state == null || state.headId == null || !(player.m_9236_() instanceof ServerLevel level)) {
            return null;
        }
        // A head in another level, or a dead one, counts as missing.
        return level.m_8791_(state.headId) instanceof BoundroidEntity head && head.m_6084_() ? head : null;
    }

    private static BoundroidEntity ensureHead(ServerPlayer player, State state) {
        if (!(player.m_9236_() instanceof ServerLevel level)) {
            return null;
        }
        BoundroidEntity live = getHead(player);
        if (live != null) {
            return live;
        }
        UUID id = player.m_20148_();

        // Re-adopt a live head already linked to this player instead of spawning a duplicate.
        for (BoundroidEntity stray : level.m_6443_(BoundroidEntity.class,
                player.m_20191_().m_82400_(HEAD_SCAN_RADIUS),
                e -> e.m_6084_() && id.equals(e.getWinchUUID()))) {
            state.headId = stray.m_20148_();
            prepareCompanion(stray, player);
            return stray;
        }

        BoundroidEntity head = ACEntityRegistry.BOUNDROID.get().m_20615_(level);
        if (head == null) {
            return null;
        }
        head.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
        // The head is set up before it is added to the level, so it never joins the world with its
        // own goals or unlinked.
        prepareCompanion(head, player);
        level.m_7967_(head);
        state.headId = head.m_20148_();
        return head;
    }

    /**
     * Links a new or adopted Boundroid to the player as its companion, tags it,
     * keeps it from despawning, and removes all its targeting goals and every
     * goal except floating.
     */
    private static void prepareCompanion(BoundroidEntity head, ServerPlayer player) {
        head.setWinchUUID(player.m_20148_());
        setWinchId(head, player.m_19879_());
        // The check keeps the tag from being added twice.
        if (!head.m_19880_().contains(COMPANION_TAG)) {
            head.m_20049_(COMPANION_TAG);
        }
        head.m_21530_();
        ((MobAccessor) head).acmorph$getTargetSelector().m_262460_(g -> true);
        ((MobAccessor) head).acmorph$getGoalSelector().m_262460_(g -> !(g instanceof FloatGoal));
    }

    /** The head's WINCH_ID data accessor, looked up once by reflection. */
    private static EntityDataAccessor<Integer> winchIdAccessor;
    private static boolean winchIdResolved;

    private static void setWinchId(BoundroidEntity head, int id) {
        if (!winchIdResolved) {
            // The flag is set before the lookup, so a failed lookup is logged once and not retried
            // on every tick.
            winchIdResolved = true;
            try {
                Field field = BoundroidEntity.class.getDeclaredField("WINCH_ID");
                field.setAccessible(true);
                @SuppressWarnings("unchecked")
                EntityDataAccessor<Integer> accessor = (EntityDataAccessor<Integer>) field.get(null);
                winchIdAccessor = accessor;
            } catch (ReflectiveOperationException e) {
                AlexsCavesMorph.LOGGER.error("Could not resolve BoundroidEntity.WINCH_ID", e);
            }
        }
        // The value is written only when it differs from the current one.
        if (winchIdAccessor != null && head.m_20088_().m_135370_(winchIdAccessor) != id) {
            head.m_20088_().m_135381_(winchIdAccessor, id);
        }
    }

    private static void broadcastState(ServerPlayer player, State state) {
        // The synced fields are updated before sending; tick and setLatched compare against them
        // to skip redundant packets.
        state.syncedLatched = state.latched;
        state.syncedDazed = state.dazeTicks > 0;
        MorphNetwork.CHANNEL.send(
                PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new BoundroidStateMessage(player.m_20148_(), state.latched, state.dazeTicks));
    }

    /** Sends {@code viewer} the current winch state of {@code about}. */
    public static void syncTo(ServerPlayer viewer, ServerPlayer about) {
        State state = STATES.get(about.m_20148_());
        // Nothing is sent when the last broadcast was unlatched and undazed.
        if (state != null && (state.syncedLatched || state.syncedDazed)) {
            MorphNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> viewer),
                    new BoundroidStateMessage(
                            about.m_20148_(), state.latched, state.dazeTicks));
        }
    }

    public static void clear(ServerPlayer player) {
        // The state is removed first, so the getters report unlatched and undazed from here on.
        State state = STATES.remove(player.m_20148_());
        if (state == null) {
            return;
        }
        // The head is discarded only if it is found in the player's current level.
        if (state.headId != null && player.m_9236_() instanceof ServerLevel level
                && level.m_8791_(state.headId) instanceof BoundroidEntity head) {
            head.m_146870_();
        }
        // A reset is sent only if clients were last told the player was latched or dazed.
        if (state.syncedLatched || state.syncedDazed) {
            MorphNetwork.CHANNEL.send(
                    PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                    new BoundroidStateMessage(player.m_20148_(), false, 0));
        }
    }
}
