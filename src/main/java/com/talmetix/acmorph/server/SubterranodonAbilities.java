package com.talmetix.acmorph.server;

import com.github.alexmodguy.alexscaves.server.misc.ACSoundRegistry;
import com.talmetix.acmorph.MorphType;
import com.talmetix.acmorph.network.MorphNetwork;
import com.talmetix.acmorph.network.SubterranodonStateMessage;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.network.PacketDistributor;

/**
 * Subterranodon abilities: a beak stab at the aimed target, and flight. Climbing
 * while flying spends an energy meter that slowly refills.
 *
 * Flight is granted through vanilla {@code mayfly} by {@link #tick}, so vanilla
 * handles movement, hover, and lift-off/landing. Fall distance is reset while
 * flying. {@link #clear} restores the player's prior flight capability on un-morph.
 */
public final class SubterranodonAbilities {

    /**
     * Timing: attackTicks is set to 7 and decremented before the check at the strike. The hit
     * lands when it falls to 7 - 5 = 2, which is the fifth tick after the press.
     */
    private static final int ATTACK_TICKS = 7;    // one-shot stab duration
    private static final int ATTACK_STRIKE_TICK = 5;
    private static final double ATTACK_REACH = 3.0;
    // Range for picking the aimed target.
    private static final double ATTACK_PICK_RANGE = 6.0;
    private static final int HEAL_INTERVAL = 100; // one heart every 5s
    private static final float HEAL_AMOUNT = 2.0f;
    /**
     * Each climb costs 0.075 of a full 1.0 meter. Climbing needs more than 0.10, so a full meter
     * allows about twelve climbs. Refill at 0.001 per tick then takes about 900 ticks to return
     * from 0.10 to full.
     */
    private static final float METER_CLIMB_COST = 0.075f;
    // 1/1000 replenishes a full meter in ~1000 ticks.
    private static final float METER_REFILL = 1.0f / 1000.0f;
    // Below this much meter, climbing is locked out (but not flying itself).
    private static final float METER_CLIMB_FLOOR = 0.10f;
    /**
     * The climb counter only decrements while flying. Refill is paused while it is above zero.
     */
    private static final int CLIMB_TICKS = 10;
    private static final double CLIMB_LIFT = 0.075;
    private static final double FLYING_SINK_BRAKE = 0.6;
    // While airborne the subterranodon beats its wings on a rhythm, with one flap
    // sound per interval ({@link #tickFlight}).
    private static final int FLAP_INTERVAL = 10;
    // Pose ramps step 1 per tick up to this value.
    private static final float RAMP_MAX = 5f;

    /**
     * Per-player flight and attack state, created lazily by state(). The UUID getters never create
     * one and return defaults instead.
     */
    private static final class State {
        int attackTicks;
        boolean struck;
        /**
         * -1 means no target is locked, so the strike falls back to a fresh pick.
         */
        int targetId = -1;
        boolean flying;
        int timeFlying;
        int timeAirborne;
        int climbTicks;
        float meter = 1.0f;
        /**
         * NaN makes the first tick always broadcast, because the sync check tests isNaN
         * explicitly.
         */
        float syncedMeter = Float.NaN;
        boolean syncedFlying;
        /** 0 → 5, ramps up while {@link #flying}. */
        float flyProgress;
        /** 0 → 5, ramps up while slow-ridden. */
        float hoverProgress;
        boolean rideHovering;
    }

    /**
     * Entries here outlive STATES when only the UUID clear runs, so the mayfly restore can still
     * happen later.
     */
    private static final Map<UUID, State> STATES = new ConcurrentHashMap<>();
    // Players granted mayfly by the morph, with their prior capability to restore
    // on un-morph. Keyed by player.
    private static final java.util.Map<UUID, Boolean> PREV_MAYFLY = new java.util.concurrent.ConcurrentHashMap<>();

    private SubterranodonAbilities() {}

    private static State state(ServerPlayer player) {
        return STATES.computeIfAbsent(player.m_20148_(), k -> new State());
    }

    public static boolean isFlying(UUID player) {
        State s = STATES.get(player);
        return s != null && s.flying;
    }

    public static float getMeter(UUID player) {
        State s = STATES.get(player);
        return s == null ? 1.0f : s.meter;
    }

    /** Begin a beak stab. */
    public static void requestAttack(ServerPlayer player) {
        stab(player);
    }

    private static void stab(ServerPlayer player) {
        if (MorphManager.getType(player) != MorphType.SUBTERRANODON) return;
        // A ridden subterranodon (see {@link SubterranodonRiding}) can't attack.
        if (SubterranodonRiding.isRidden(player)) return;
        State s = state(player);
        // A stab in progress is rejected before the cooldown check, so a refused press doesn't
        // spend the cooldown.
        if (s.attackTicks > 0) return;
        // Anti-spam guard: 1-second cooldown on beak attacks.
        if (!MorphCooldowns.tryUse(player, "subterranodon_beak", 20)) return;

        // Lock in the aimed target now, so the stab connects with whatever was
        // aimed at on the press even if the look direction drifts before the hit.
        LivingEntity target = MorphTargets.pickAimedTarget(player, ATTACK_PICK_RANGE);
        s.attackTicks = ATTACK_TICKS;
        s.struck = false;
        // Invalid, creative or spectator targets are stored as -1 rather than locked.
        s.targetId = (target == null || target == player || !target.m_6084_()
                || (target instanceof Player tp && (tp.m_7500_() || tp.m_5833_()))) ? -1 : target.m_19879_();
        // This is the only broadcast with swing set, so clients animate only on an accepted stab.
        broadcast(player, s, true);
    }

    /**
     * Starts flying (if the player may fly) and resets the flight timer, so the
     * auto-land in {@link #tickFlight} doesn't kick in.
     */
    public static void forceFlight(ServerPlayer player) {
        if (MorphManager.getType(player) != MorphType.SUBTERRANODON) return;
        if (!player.m_150110_().f_35936_) return;
        State s = state(player);
        // Resetting the timer keeps the over-40-ticks auto-land from firing right after this.
        s.timeFlying = 0;
        if (!player.m_150110_().f_35935_) {
            player.m_150110_().f_35935_ = true;
            player.m_6885_();
        }
    }

    /** Toggle flight for subterranodon players with {@code mayfly}. */
    public static void requestToggleFlight(ServerPlayer player) {
        if (MorphManager.getType(player) != MorphType.SUBTERRANODON) return;
        if (!player.m_150110_().f_35936_) return;
        player.m_150110_().f_35935_ = !player.m_150110_().f_35935_;
        player.m_6885_();
    }

    /** Start a climb while flying, spending meter. */
    public static void requestClimb(ServerPlayer player) {
        if (MorphManager.getType(player) != MorphType.SUBTERRANODON) return;
        State s = state(player);
        // The equality check blocks a second climb until the counter has ticked down at least
        // once.
        if (!s.flying || s.meter <= METER_CLIMB_FLOOR || s.climbTicks == CLIMB_TICKS) return;
        s.meter = Math.max(s.meter - METER_CLIMB_COST, 0);
        s.climbTicks = CLIMB_TICKS;
    }

    public static boolean canClimb(UUID player) {
        State s = STATES.get(player);
        return s != null && s.meter > METER_CLIMB_FLOOR;
    }

    public static boolean isClimbing(UUID player) {
        State s = STATES.get(player);
        return s != null && s.climbTicks > 0;
    }

    public static void tick(ServerPlayer player) {
        State s = state(player);

        // Grant flight, remembering that the player didn't have it so clear() can
        // restore the prior capability on un-morph.
        if (!player.m_150110_().f_35936_) {
            // putIfAbsent records false only when the morph grants mayfly. A player who already
            // had it gets no entry, and clear() leaves them untouched.
            PREV_MAYFLY.putIfAbsent(player.m_20148_(), false);
            player.m_150110_().f_35936_ = true;
            player.m_6885_(); // push the capability to the client
        }

        // Healing follows the player's own tick count, not the morph start, so the first heal can
        // come anywhere within 100 ticks.
        if (player.f_19797_ % HEAL_INTERVAL == 0 && player.m_21223_() < player.m_21233_()) {
            player.m_5634_(HEAL_AMOUNT);
        }

        // ===== Attack =====
        tickAttack(player, s);

        // ===== Flight mechanics =====
        tickFlight(player, s);

        // ===== Pose ramps =====
        tickPose(player, s);

        if (s.meter < 1.0f && s.climbTicks == 0) s.meter = Math.min(1.0f, s.meter + METER_REFILL);

        // Push a fresh fly-state/meter snapshot to trackers whenever flying changes
        // or the meter moves by more than 0.01.
        if (s.flying != s.syncedFlying || Float.isNaN(s.syncedMeter)
                || Math.abs(s.meter - s.syncedMeter) > 0.01f) {
            s.syncedFlying = s.flying;
            s.syncedMeter = s.meter;
            broadcast(player, s, false);
        }
    }

    private static void tickAttack(ServerPlayer player, State s) {
        if (s.attackTicks <= 0) return;
        // Being ridden cancels an attack in progress without landing the hit.
        if (SubterranodonRiding.isRidden(player)) {
            s.attackTicks = 0;
            s.targetId = -1;
            // Marking the strike as spent keeps a stale target from being hit later.
            s.struck = true; // swallow the strike
            return;
        }
        s.attackTicks--;
        if (s.attackTicks <= ATTACK_TICKS - ATTACK_STRIKE_TICK && !s.struck) {
            s.struck = true;
            // Prefer the entity locked in at press time; fall back to a fresh sweep
            // from the current look direction if there's none.
            LivingEntity target = player.m_9236_().m_6815_(s.targetId) instanceof LivingEntity le
                    ? le
                    : MorphTargets.pickAimedTarget(player, ATTACK_PICK_RANGE);
            s.targetId = -1;
            if (target == null || target == player || !target.m_6084_()
                    || (target instanceof Player tp && (tp.m_7500_() || tp.m_5833_()))) return;
            // Reach grows with the target's width, so wide targets can be hit from farther away.
            if (player.m_20270_(target) >= ATTACK_REACH + target.m_20205_()) return;
            // Without line of sight the strike is still spent, since struck was already set.
            if (player.m_142582_(target)) {
                target.m_6469_(player.m_269291_().m_269075_(player), (float) player.m_21133_(Attributes.f_22281_));
                player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), ACSoundRegistry.SUBTERRANODON_ATTACK.get(), SoundSource.HOSTILE, 1f, player.m_6100_());
            }
        }
    }

    private static void tickPose(ServerPlayer player, State s) {
        boolean hover = SubterranodonRiding.isSlowRidden(player);
        s.rideHovering = hover;
        // Both ramps move 1 per tick between 0 and 5. getFlight scales their difference by 0.2:
        // flyProgress 5 with hoverProgress 3 gives 0.4.
        if (s.flying && s.flyProgress < RAMP_MAX) s.flyProgress += 1f;
        else if (!s.flying && s.flyProgress > 0f) s.flyProgress -= 1f;
        if (hover && s.hoverProgress < RAMP_MAX) s.hoverProgress += 1f;
        else if (!hover && s.hoverProgress > 0f) s.hoverProgress -= 1f;
    }

    /** 0 = grounded, 1 = fully in flying pitch. Hover progress is subtracted from
        flight progress so the two meld. */
    public static float getFlight(UUID player) {
        State s = STATES.get(player);
        if (s == null) return 0f;
        return Math.max(0f, (s.flyProgress - s.hoverProgress) * 0.2f);
    }

    /** True while slow-ridden ({@link State#hoverProgress} ramps meanwhile). */
    public static boolean isRideHovering(UUID player) {
        State s = STATES.get(player);
        return s != null && s.rideHovering;
    }

    private static void tickFlight(ServerPlayer player, State s) {
        // Wing-flap sound once per FLAP_INTERVAL airborne ticks.
        if (MorphSounds.isAirborne(player)) {
            s.timeAirborne++;
            if (s.timeAirborne % FLAP_INTERVAL == 0) {
                player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                        ACSoundRegistry.SUBTERRANODON_FLAP.get(), SoundSource.NEUTRAL, 1f, 1f);
            }
        } else {
            s.timeAirborne = 0;
        }

        // s.flying mirrors the vanilla flying flag. Any change restarts the flight timer and
        // cancels a climb in progress.
        boolean flying = player.m_150110_().f_35935_;
        if (flying != s.flying) {
            s.flying = flying;
            s.timeFlying = 0;
            s.climbTicks = 0;
        }
        // Only flying players get the timer and fall-damage reset below.
        if (!s.flying) return;

        s.timeFlying++;
        // Fall distance is cleared every flying tick, so landing from flight deals no fall damage.
        player.f_19789_ = 0f;

        if (s.climbTicks > 0) {
            s.climbTicks--;
        }

        // Auto-land once on the ground after more than 40 flying ticks.
        if (s.timeFlying > 40 && player.m_20096_()) {
            player.m_150110_().f_35935_ = false;
            player.m_6885_();
            s.flying = false;
            s.timeFlying = 0;
        }
    }

    private static void broadcast(ServerPlayer owner, State s, boolean swing) {
        MorphNetwork.CHANNEL.send(
                PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> owner),
                new SubterranodonStateMessage(owner.m_20148_(), swing, s.flying, s.meter));
    }

    /** Re-sync one specific viewer about the current fly/meter state. */
    public static void syncTo(ServerPlayer viewer, ServerPlayer about) {
        UUID uuid = about.m_20148_();
        MorphNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> viewer),
                new SubterranodonStateMessage(uuid, false, isFlying(uuid), getMeter(uuid)));
    }

    /** Clean up state and restore the player's prior flying capability on un-morph. */
    public static void clear(ServerPlayer player) {
        STATES.remove(player.m_20148_());
        // No entry means mayfly was never granted by the morph — nothing to restore.
        Boolean prevMayfly = PREV_MAYFLY.remove(player.m_20148_());
        if (prevMayfly == null) return;
        // Keep mayfly only if the player had it before or is creative/spectator;
        // otherwise stop flying too.
        boolean keepMayfly = prevMayfly || player.m_7500_() || player.m_5833_();
        player.m_150110_().f_35936_ = keepMayfly;
        if (!keepMayfly) player.m_150110_().f_35935_ = false;
        player.m_6885_();
        // Fall distance restarts at zero when flight is withdrawn, so a drop after un-morphing
        // counts only from here.
        player.f_19789_ = 0f;
    }

    /** Drops state for a player by id; mayfly is not restored here. */
    public static void clear(UUID player) {
        // PREV_MAYFLY is left in place, so a later clear(ServerPlayer) can still restore the prior
        // capability.
        STATES.remove(player);
    }
}
