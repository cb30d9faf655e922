package com.talmetix.acmorph.server;

import com.github.alexmodguy.alexscaves.server.entity.item.GumballEntity;
import com.github.alexmodguy.alexscaves.server.misc.ACSoundRegistry;
import com.talmetix.acmorph.MorphType;
import com.talmetix.acmorph.network.GumbeeperStateMessage;
import com.talmetix.acmorph.network.MorphNetwork;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

/**
 * Gumbeeper morph abilities: a shot winds up and fires a gumball, holding the burst key counts
 * down to a burst of gumballs, and a lightning strike charges the morph (faster wind-up, triple
 * shots, extra damage and bounces, slow healing). Gumballs regenerate over time.
 */
public final class GumbeeperAbilities {

    /** Maximum stored gumballs. */
    public static final int MAX_GUMBALLS = 6;
    /** Charge gained per tick while winding up (full shot after 10 ticks). */
    private static final float CHARGE_STEP = 0.1F;
    /** Charge gained per tick while winding up in the charged form. */
    private static final float CHARGE_STEP_CHARGED = 0.3F;
    private static final float GUMBALL_SPEED = 1.2F;
    private static final float GUMBALL_ARC = 0.2F;
    private static final float GUMBALL_INACCURACY = 1.0F;
    /** Extra damage of charged gumballs. */
    private static final float CHARGED_BONUS_DAMAGE = 2.0F;
    /** Bounces allowed for charged gumballs. */
    private static final int CHARGED_BOUNCES = 10;
    /** Ticks from starting the burst to its release (1 second at 20 TPS). */
    private static final int EXPLODE_TICKS = 20;
    /** Gumballs per burst. */
    private static final int BURST_BALLS = 15;
    /** Gumballs per charged burst. */
    private static final int BURST_BALLS_CHARGED = 30;
    /** Bound of the random extra gumballs per burst (0–4 extra). */
    private static final int BURST_BALLS_RANDOM = 5;
    /** Ticks before the burst can be used again (15 s). */
    private static final int EXPLODE_COOLDOWN = 300;
    /** Ticks per regenerated gumball. */
    private static final int GUMBALL_REGEN_TICKS = 100;
    /** Tick interval of the charged form's healing. */
    private static final int CHARGED_HEAL_INTERVAL = 150;
    /** Reach for aiming at a target. */
    private static final double AIM_RANGE = 16.0;

    private static final class State {
        int gumballs = MAX_GUMBALLS;
        /** 0..1 charge while a shot is winding up. */
        float attackCharge;
        /** A shot is winding up. */
        boolean winding;
        /** ≥0 while a burst is counting toward release. */
        int explodeTicks = -1;
        /** Burst key held. */
        boolean explodeHeld;
        /** Game time from which the burst can be used again. */
        long explodeReadyAt;
        /** Ticks until the next regenerated gumball. */
        int regenTicks = GUMBALL_REGEN_TICKS;
        /** Charged by lightning. */
        boolean charged;
        /** Ticks left of the post-shot state. */
        int postShootTicks;
    }

    private static final Map<UUID, State> STATES = new ConcurrentHashMap<>();

    private GumbeeperAbilities() {}

    private static State state(UUID player) {
        // Any lookup through here creates a state, so tick() gives every ticked player one that
        // starts with a full stock.
        return STATES.computeIfAbsent(player, uuid -> new State());
    }

    /** Whether {@code player} is in the lightning-charged form. */
    public static boolean isCharged(UUID player) {
        State state = STATES.get(player);
        return state != null && state.charged;
    }

    /** Whether {@code player} is counting down to a burst. */
    public static boolean isExploding(UUID player) {
        State state = STATES.get(player);
        return state != null && state.explodeTicks >= 0;
    }

    // === state in ===

    /** Start winding up a shot, unless one is already winding, a burst is running, or no gumballs
     *  are left. */
    public static void requestShot(ServerPlayer player) {
        if (MorphManager.getType(player) != MorphType.GUMBEEPER) {
            return;
        }
        State state = state(player.m_20148_());
        if (state.winding || state.explodeTicks >= 0 || state.gumballs <= 0) {
            return;
        }
        state.winding = true;
        broadcastState(player);
    }

    /** Holding starts the burst countdown once off cooldown; releasing cancels it. */
    public static void setExplodeHeld(ServerPlayer player, boolean held) {
        if (MorphManager.getType(player) != MorphType.GUMBEEPER) {
            return;
        }
        State state = state(player.m_20148_());
        state.explodeHeld = held;
        if (held) {
            // Game time, compared with explodeReadyAt.
            long day = player.m_9236_().m_46467_();
            // Starting a burst needs a press after the cooldown ends; keeping the key held through
            // the cooldown does not start one. Starting cancels any wind-up.
            if (state.explodeTicks < 0 && day >= state.explodeReadyAt) {
                state.explodeTicks = 0;
                state.winding = false;
                state.attackCharge = 0.0F;
                broadcastState(player);
            }
        } else if (state.explodeTicks >= 0) {
            state.explodeTicks = -1;
            broadcastState(player);
        }
    }

    /** A lightning strike hit this morph: charge it. */
    public static void onLightningStrike(ServerPlayer player) {
        if (MorphManager.getType(player) != MorphType.GUMBEEPER) {
            return;
        }
        State state = state(player.m_20148_());
        if (state.charged) {
            return;
        }
        state.charged = true;
        broadcastState(player);
    }

    // === per-tick driver ===

    public static void tick(ServerPlayer player) {
        UUID owner = player.m_20148_();
        State state = state(owner);
        boolean muzzleChanged = false;

        if (state.postShootTicks > 0) {
            state.postShootTicks--;
            if (state.postShootTicks == 0) {
                muzzleChanged = true; // post-shot state ended
            }
        }

        if (state.winding) {
            // Normal wind-up takes about 10 ticks. Charged wind-up goes 0.3, 0.6, 0.9, then clamps
            // to 1.0, so it fires on the 4th tick.
            state.attackCharge = Math.min(1.0F, state.attackCharge + (state.charged ? CHARGE_STEP_CHARGED : CHARGE_STEP));
            muzzleChanged = true;
            // If the stock is empty at full charge, the wind-up stays at 1.0 and fires as soon as
            // a gumball regenerates.
            if (state.attackCharge >= 1.0F && state.gumballs > 0) {
                shootGumball(player, state);
                state.winding = false;
                state.attackCharge = 0.0F;
            }
        }

        if (state.explodeTicks >= 0) {
            // Counts 1..20 from a start of 0, so the burst fires 20 ticks after the key was
            // pressed.
            state.explodeTicks++;
            if (state.explodeTicks >= EXPLODE_TICKS) {
                burst(player, state);
                state.explodeTicks = -1;
                // The cooldown is measured from the burst, not from the key press.
                state.explodeReadyAt = player.m_9236_().m_46467_() + EXPLODE_COOLDOWN;
                muzzleChanged = true;
            }
        }

        // The charged form slowly heals while hurt.
        if (state.charged && player.f_19797_ % CHARGED_HEAL_INTERVAL == 0 && player.m_21223_() < player.m_21233_()) {
            player.m_5634_(1.0F);
        }

        // A full stock does not count down. Once the stock drops below max, the next gumball takes
        // whatever is left of the 100-tick timer.
        if (state.gumballs < MAX_GUMBALLS && --state.regenTicks <= 0) {
            state.regenTicks = GUMBALL_REGEN_TICKS;
            state.gumballs++;
            muzzleChanged = true;
        }

        if (muzzleChanged) {
            broadcastState(player);
        }
    }

    // === shooting ===

    private static void shootGumball(ServerPlayer player, State state) {
        // Muzzle offset relative to the body, rotated by body yaw.
        Vec3 muzzle = new Vec3(0.0, 0.3, 0.4)
                .m_82524_(-player.f_20883_ * 0.017453292F).m_82549_(player.m_20182_());

        int fireCount = 1;
        if (state.charged) {
            fireCount = 3;
        }
        float damage = (float) player.m_21133_(Attributes.f_22281_)
                + (state.charged ? CHARGED_BONUS_DAMAGE : 0.0F);

        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                ACSoundRegistry.GUMBALL_LAUNCH.get(), SoundSource.HOSTILE, 1.0F, 1.0F);

        // The target is picked once, so all balls of a charged shot share it.
        LivingEntity aimed = pickAimTarget(player);

        for (int ball = 0; ball < fireCount; ball++) {
            GumballEntity gumball = new GumballEntity(player.m_9236_(), player);
            gumball.m_146884_(muzzle);

            // Aim at the target if there is one, else at the point looked at.
            Vec3 targetPt;
            if (aimed != null) {
                targetPt = new Vec3(aimed.m_20185_(), aimed.m_20227_(0.6), aimed.m_20189_());
            } else {
                targetPt = player.m_146892_().m_82549_(player.m_20154_().m_82490_(AIM_RANGE));
            }
            // The middle ball (index 1 of 3) flies at the aim point. Ball 0 is shifted +3 and ball
            // 2 is shifted -3 along the body-rotated x axis.
            if (state.charged && ball != fireCount / 2) {
                // Spread the outer balls 3 blocks to each side of the aim point.
                Vec3 side = new Vec3(ball < fireCount / 2 ? 3.0 : -3.0, 0.0, 0.0)
                        .m_82524_(-player.f_20883_ * 0.017453292F);
                targetPt = targetPt.m_82549_(side);
            }

            double dx = targetPt.m_7096_() - muzzle.f_82479_, dy = targetPt.m_7098_() - muzzle.f_82480_, dz = targetPt.m_7094_() - muzzle.f_82481_;
            double horizontal = Math.sqrt(dx * dx + dz * dz);
            // Raises the aim by 0.2 of the horizontal distance to offset the drop. A target 10
            // blocks away is aimed 2 blocks higher.
            gumball.m_6686_(dx, dy + horizontal * GUMBALL_ARC, dz, GUMBALL_SPEED, GUMBALL_INACCURACY);

            gumball.setDamage(damage);
            if (state.charged) {
                gumball.setMaximumBounces(CHARGED_BOUNCES);
            }
            player.m_9236_().m_7967_(gumball);
        }

        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11773_, SoundSource.HOSTILE, 1.0F,
                player.m_217043_().m_188501_() * 0.4F + 0.8F);

        // A charged shot only uses up a gumball a third of the time.
        if (!state.charged || player.m_217043_().m_188501_() < 0.33F) {
            state.gumballs--;
        }
        // Post-shot state lasts 5 ticks.
        state.postShootTicks = 5;
    }

    /** The living target closest to the look direction (narrow cone, in range, in sight), or null.
     *  Skips the shooter, spectators and creative players. */
    private static LivingEntity pickAimTarget(ServerPlayer player) {
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20154_();
        LivingEntity best = null;
        // Only targets within about 16 degrees of the look direction qualify (cos 16° ≈ 0.96), and
        // the closest to that direction wins.
        double bestDot = 0.96;
        for (LivingEntity candidate : MorphTargets.livingTargets(player.m_9236_(),
                player.m_20191_().m_82400_(AIM_RANGE), null)) {
            if (candidate == player || !candidate.m_6084_() || candidate.m_5833_()) {
                continue;
            }
            if (candidate instanceof Player other
                    && (other.m_7500_() || other.m_5833_())) {
                continue;
            }
            if (MorphTargets.distanceTo(player, candidate) > AIM_RANGE
                    || !player.m_142582_(candidate)) {
                continue;
            }
            Vec3 toTarget = candidate.m_20191_().m_82399_().m_82546_(eye).m_82541_();
            double dot = look.m_82526_(toTarget);
            if (dot > bestDot) {
                bestDot = dot;
                best = candidate;
            }
        }
        return best;
    }

    /**
     * Spray gumballs in random directions from around the player and empty the stock; more while
     * charged.
     */
    private static void burst(ServerPlayer player, State state) {
        int count = (state.charged ? BURST_BALLS_CHARGED : BURST_BALLS)
                + player.m_217043_().m_188503_(BURST_BALLS_RANDOM);
        float damage = (float) player.m_21133_(Attributes.f_22281_)
                + (state.charged ? CHARGED_BONUS_DAMAGE : 0.0F);
        for (int ball = 0; ball < count; ball++) {
            GumballEntity gumball = new GumballEntity(player.m_9236_(), player);
            gumball.m_146884_(new Vec3(
                    player.m_20208_(0.3F),
                    player.m_20186_() + 0.7F + player.m_217043_().m_188501_() * 0.5F,
                    player.m_20262_(0.3F)));
            Vec3 shot = new Vec3(
                    player.m_217043_().m_188501_() - 0.5F,
                    player.m_217043_().m_188501_() - 0.25F,
                    player.m_217043_().m_188501_() - 0.5F)
                    .m_82541_().m_82490_(player.m_217043_().m_188501_() * 0.25F + 0.75F);
            gumball.m_20256_(shot);
            gumball.setDamage(damage);
            if (state.charged) {
                gumball.setMaximumBounces(CHARGED_BOUNCES);
            }
            player.m_9236_().m_7967_(gumball);
        }

        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                ACSoundRegistry.GUMBEEPER_EXPLODE.get(), SoundSource.HOSTILE, 1.0F, 1.0F);
        // A burst empties the stock and restarts the regen timer in full.
        state.gumballs = 0;
        state.regenTicks = GUMBALL_REGEN_TICKS;
    }

    // === state broadcast ===

    private static void broadcastState(ServerPlayer player) {
        State state = state(player.m_20148_());
        MorphNetwork.CHANNEL.send(
                PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new GumbeeperStateMessage(player.m_20148_(),
                        state.winding ? Mth.m_14036_(state.attackCharge, 0.0F, 1.0F) : 0.0F,
                        state.gumballs, state.explodeTicks >= 0, state.postShootTicks > 0, state.charged));
    }

    /** Send one player's gumbeeper state to a viewer. */
    public static void syncTo(ServerPlayer viewer, ServerPlayer about) {
        State state = STATES.get(about.m_20148_());
        if (state == null) {
            return;
        }
        MorphNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> viewer),
                new GumbeeperStateMessage(about.m_20148_(),
                        state.winding ? Mth.m_14036_(state.attackCharge, 0.0F, 1.0F) : 0.0F,
                        state.gumballs, state.explodeTicks >= 0, state.postShootTicks > 0, state.charged));
    }

    /** Drop a player's state and reset it for the player and trackers. */
    public static void clear(ServerPlayer player) {
        State removed = STATES.remove(player.m_20148_());
        if (removed != null) {
            MorphNetwork.CHANNEL.send(
                    PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                    new GumbeeperStateMessage(player.m_20148_(), 0.0F, MAX_GUMBALLS, false, false, false));
        }
    }

    /**
     * Removes the state without notifying any client.
     */
    public static void clear(UUID player) {
        STATES.remove(player);
    }
}
