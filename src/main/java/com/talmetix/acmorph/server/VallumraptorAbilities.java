package com.talmetix.acmorph.server;

import com.github.alexmodguy.alexscaves.server.item.ACItemRegistry;
import com.github.alexmodguy.alexscaves.server.misc.ACSoundRegistry;
import com.talmetix.acmorph.MorphType;
import com.talmetix.acmorph.network.MorphNetwork;
import com.talmetix.acmorph.network.VallumraptorStateMessage;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.CompoundContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

/**
 * The Vallumraptor's abilities, run server-side.
 *
 * A per-player state machine — {@link #STATES} — drives the raptor through:
 * <ul>
 *   <li><em>Standing</em> — a rare idle fidget when the player is standing still.</li>
 *   <li><em>Attack</em> ({@link #requestAttack}, {@link #ANIM_MELEE_BITE}/{@link #ANIM_MELEE_SLASH_1}/{@link #ANIM_MELEE_SLASH_2})
 *       — a short swing that damages the creature under the crosshair if it is in reach.
 *       A press is dropped while another action is still playing.</li>
 *   <li><em>Leap</em> ({@link #requestLeap}, {@link #ANIM_STARTLEAP}) — crouches, then springs
 *       ({@link LivingEntity#m_20334_}) toward the aimed target or straight ahead.</li>
 * </ul>
 * Eating a dinosaur nugget (fed or stolen from a container) relaxes the raptor; {@link #onHurt}
 * wakes it. The leap and relaxed flags are synced with {@link VallumraptorStateMessage}.
 */
public final class VallumraptorAbilities {

    /** Animation clips; the non-zero value is sent as an animation pulse when a clip starts. */
    public static final int ANIM_NONE = 0;
    public static final int ANIM_CALL_1 = 1;
    public static final int ANIM_CALL_2 = 2;
    public static final int ANIM_SCRATCH_1 = 3;
    public static final int ANIM_SCRATCH_2 = 4;
    public static final int ANIM_SHAKE = 5;
    public static final int ANIM_STARTLEAP = 6;
    /** Melee attacks: one bite and two slash variants. */
    public static final int ANIM_MELEE_BITE = 7;
    public static final int ANIM_MELEE_SLASH_1 = 8;
    public static final int ANIM_MELEE_SLASH_2 = 9;
    /** Grab clip; while it plays the raptor counts as rooted. */
    public static final int ANIM_GRAB = 10;

    private static final int CALL_1_TIME = 15;
    private static final int CALL_2_TIME = 25;
    private static final int SCRATCH_TIME = 20;
    private static final int SHAKE_TIME = 40;
    private static final int STARTLEAP_TIME = 20;
    private static final int MELEE_TIME = 15;
    private static final int GRAB_TIME = 40;
    /** Tick window in which a bite strikes. */
    private static final int BITE_HIT_START = 6;
    private static final int BITE_HIT_END = 8;
    /** Tick window in which a slash strikes. */
    private static final int MELEE_HIT_START = 8;
    private static final int MELEE_HIT_END = 10;
    /** Extra reach beyond both bodies' widths. */
    private static final double MELEE_REACH_SLACK = 1.0;
    /** Range used to pick which entity is being looked at for a melee swing. */
    private static final double AIM_PICK_RANGE = 5.0;

    /** Leap flight: launch tick within {@link #STARTLEAP_TIME}; horizontal speed toward the target. */
    private static final int LEAP_LAUNCH = 15;
    private static final double LEAP_SPEED = 0.9;
    /** Share of the current velocity carried into a fresh leap. */
    private static final double LEAP_MOMENTUM = 0.5;
    /** Vertical launch velocity (blocks/tick). */
    private static final double LEAP_LIFT = 0.6;
    public static final double LEAP_ACCEL = 1.10;
    /** Below this distance to the looked-at target the leap goes straight ahead instead. */
    private static final double LEAP_MIN_RANGE = 3.0;
    /** Range used to pick which creature a leap lunges at. */
    private static final double LEAP_PICK_RANGE = 9.0;
    /** Hard cap on one leap's flight (safety net over the landing check). */
    private static final int LEAP_MAX_TICKS = 60;

    /** One-in-N chance per tick of an idle fidget while standing still. */
    private static final int FIDGET_CHANCE = 100;
    /** A fidget only rolls when the horizontal movement is below this. */
    private static final double STANDING_MOVE_SPEED = 0.05;
    /** Cumulative roll thresholds: below the first scratch, below the second altscratch, else shake. */
    private static final float SCRATCH_1_WEIGHT = 0.45f;
    private static final float SCRATCH_2_WEIGHT = 0.90f;

    /** Health regeneration: {@link #HEAL_AMOUNT} every {@link #HEAL_INTERVAL} ticks. */
    private static final int HEAL_INTERVAL = 100;
    private static final float HEAL_AMOUNT = 2f;

    /** Eating a nugget heals and grants a relaxation that being hurt breaks. */
    private static final float DOZE_HEAL = 5f;
    private static final int DOZE_TICKS = 200;

    /** Delay before a nugget taken from a container is eaten: min plus a random spread. */
    private static final int STOLEN_NUGGET_EAT_MIN = 40;
    private static final int STOLEN_NUGGET_EAT_SPREAD = 20;

    public static final float FALL_DISTANCE_BONUS = 10f;

    /** Elder form stats. */
    public static final double ELDER_HEALTH = 32.0;
    public static final double ELDER_ARMOR = 5.0;

    /** The server-side behavior state for one player. Not persisted. */
    private static final class State {
        int anim = ANIM_NONE;
        int animTicks;
        /** The current swing has already struck (reset on every new anim). */
        boolean hitThisAnim;
        /** Entity id of the rider aiming for this raptor (-1 = the raptor aims itself). */
        int aimFromId = -1;
        /** Leap flight: the target at launch (-1 = forward), the live flight flag, and
         *  how long the current flight has lasted. */
        int leapTargetId = -1;
        boolean leaping;
        int leapAirTicks;
        /** Ticks left in the relaxed state (0 = not relaxed). */
        int relaxedTicks;
        /** Ticks until a stolen nugget is eaten (0 = no pending eat). */
        int eatStolenIn;
        /** Whether a block container is open, and how many nuggets the player held last tick. */
        boolean atContainer;
        int nuggetsAtContainer;
        /** Last-synced values, so {@link #tick} re-syncs as soon as a flag changes. */
        boolean syncedLeaping;
        boolean syncedRelaxed;
        boolean everSynced;
    }

    /**
     * Entries are created on first use by state() and removed only by clear(). Concurrent, keyed
     * by player UUID.
     */
    private static final Map<UUID, State> STATES = new ConcurrentHashMap<>();

    private VallumraptorAbilities() {
    }

    private static State state(ServerPlayer p) {
        return STATES.computeIfAbsent(p.m_20148_(), u -> new State());
    }

    /** Whether the raptor's leap flight is live. */
    public static boolean isLeaping(UUID uuid) {
        // Queries use get, so asking about a player never creates state.
        State s = STATES.get(uuid);
        return s != null && s.leaping;
    }

    /** Whether this raptor is relaxed or playing the grab clip. */
    public static boolean isRooted(UUID uuid) {
        State s = STATES.get(uuid);
        return s != null && (s.relaxedTicks > 0 || s.anim == ANIM_GRAB);
    }

    /** Whether this raptor is currently in the relaxed state. */
    public static boolean isRelaxed(UUID uuid) {
        State s = STATES.get(uuid);
        return s != null && s.relaxedTicks > 0;
    }

    /** An attack aimed from the player themselves. The rider path calls {@link #requestRiderAttack}. */
    public static void requestAttack(ServerPlayer p) {
        swing(p, p);
    }

    /** A raptor that is being ridden cannot act on its own; a rider's command always passes. */
    private static boolean canAct(ServerPlayer player, ServerPlayer aimFrom) {
        // This refuses only the raptor's own command while it is ridden. A call where aimFrom is
        // another player always passes.
        return aimFrom != player || !VallumraptorRiding.isRidden(player);
    }

    /** A rider's attack on their mounted raptor: aimed from the rider, and only while {@code mount}
     *  actually carries them. */
    public static void requestRiderAttack(ServerPlayer mount, ServerPlayer rider) {
        if (mount.m_20363_(rider)) swing(mount, rider);
    }

    /** Server half of the attack press: a melee swing toward the {@code aimFrom} player's crosshair.
     *  Dropped while relaxed or while another action is still playing. */
    private static void swing(ServerPlayer player, ServerPlayer aimFrom) {
        if (MorphManager.getType(player) != MorphType.VALLUMRAPTOR) return;
        if (!canAct(player, aimFrom)) return;
        State state = state(player);
        // Relaxed returns before wake, so a swing never wakes the raptor. A pounce has no such
        // check and wakes it.
        if (state.relaxedTicks > 0) return;
        interruptIdle(player, state);
        // interruptIdle runs before this check, so idle clips never block a swing. A melee,
        // wind-up or grab still does.
        if (state.anim != ANIM_NONE || state.leaping) return;
        wake(player, state);
        // -1 means the raptor aims with its own crosshair; otherwise the rider's entity id is kept
        // for dealMelee.
        state.aimFromId = aimFrom == player ? -1 : aimFrom.m_19879_();
        // Half bite, otherwise one of the two slashes.
        int strike = player.m_217043_().m_188499_() ? ANIM_MELEE_BITE
                : player.m_217043_().m_188499_() ? ANIM_MELEE_SLASH_2 : ANIM_MELEE_SLASH_1;
        startAnim(player, state, strike);
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                ACSoundRegistry.VALLUMRAPTOR_ATTACK.get(), SoundSource.HOSTILE, 1.0f, player.m_6100_());
    }

    /** A leap aimed from the player themselves. */
    public static void requestLeap(ServerPlayer p) {
        pounce(p, p);
    }

    /** A rider's leap on their mounted raptor: aimed from the rider, and only while {@code mount}
     *  actually carries them. */
    public static void requestRiderLeap(ServerPlayer mount, ServerPlayer rider) {
        if (mount.m_20363_(rider)) pounce(mount, rider);
    }

    /** Server half of the pounce: picks the aimed target and starts the leap wind-up.
     *  Only from the ground and while no other action is playing. */
    private static void pounce(ServerPlayer player, ServerPlayer aimFrom) {
        if (MorphManager.getType(player) != MorphType.VALLUMRAPTOR) return;
        if (!canAct(player, aimFrom)) return;
        State state = state(player);
        interruptIdle(player, state);
        if (state.anim != ANIM_NONE || state.leaping || !player.m_20096_()) return;
        // Unlike the swing, a pounce is not refused while relaxed; it ends the relaxation here.
        wake(player, state);
        state.aimFromId = aimFrom == player ? -1 : aimFrom.m_19879_();
        LivingEntity aimed = MorphTargets.pickAimedTarget(aimFrom, LEAP_PICK_RANGE);
        // A target that is too close is ignored; the leap then goes straight ahead.
        state.leapTargetId = aimed != null && aimed != aimFrom && player.m_20270_(aimed) > LEAP_MIN_RANGE
                ? aimed.m_19879_() : -1;
        startAnim(player, state, ANIM_STARTLEAP);
    }

    /** An idle clip never blocks a command: drop it so the command can play. */
    private static void interruptIdle(ServerPlayer player, State state) {
        if (state.anim == ANIM_SCRATCH_1 || state.anim == ANIM_SCRATCH_2 || state.anim == ANIM_SHAKE
                || state.anim == ANIM_CALL_1 || state.anim == ANIM_CALL_2) {
            state.anim = ANIM_NONE;
            // The idle clip is dropped without a pulse, so clients see a plain stop before the
            // command's own clip.
            state.animTicks = 0;
            state.hitThisAnim = false;
            sync(player, state, ANIM_NONE);
        }
    }

    /** Eating a fed nugget: heals and starts the relaxation, cancelling any pending stolen-nugget eat. */
    public static void eatNugget(ServerPlayer p, ItemStack stack) {
        if (MorphManager.getType(p) == MorphType.VALLUMRAPTOR
                && stack.m_150930_(ACItemRegistry.DINOSAUR_NUGGET.get())) {
            State state = state(p);
            // A fed nugget cancels any pending stolen-nugget eat, so relaxation is not granted
            // twice.
            state.eatStolenIn = 0;
            state.anim = ANIM_NONE;
            state.animTicks = 0;
            state.relaxedTicks = DOZE_TICKS;
            p.m_5634_(DOZE_HEAL);
            sync(p, state, ANIM_NONE);
        }
    }

    /** A nugget was taken from a container: schedule eating it after a short random delay.
     *  Already relaxed = nothing to do. */
    static void onStoleNugget(ServerPlayer player) {
        if (MorphManager.getType(player) != MorphType.VALLUMRAPTOR) return;
        State state = state(player);
        // Relaxed means the steal is ignored. The relaxation is not extended and no eat is
        // scheduled.
        if (state.relaxedTicks > 0) return;
        state.eatStolenIn = STOLEN_NUGGET_EAT_MIN + player.m_217043_().m_188503_(STOLEN_NUGGET_EAT_SPREAD);
    }

    /**
     * While a block-container menu is open, watches the player's nugget count (inventory plus
     * cursor) and treats any increase as a stolen nugget.
     */
    private static void tickStealWatch(ServerPlayer player, State state) {
        AbstractContainerMenu menu = player.f_36096_;
        // The player's own inventory menu never counts as a container.
        if (menu != null && menu != player.f_36095_ && touchesBlockContainer(menu)) {
            int now = countNuggets(player, menu);
            // The first tick at a container records a baseline, so nuggets already carried are not
            // counted as stolen.
            if (!state.atContainer) {
                state.atContainer = true;
                state.nuggetsAtContainer = now;
            } else if (now > state.nuggetsAtContainer) {
                onStoleNugget(player);
                state.nuggetsAtContainer = now;
            } else state.nuggetsAtContainer = now;
        } else state.atContainer = false;
    }

    /** Whether any slot of the menu wraps a block entity or a chest compound container. */
    private static boolean touchesBlockContainer(AbstractContainerMenu menu) {
        for (Slot slot : menu.f_38839_) {
            if (slot.f_40218_ instanceof BlockEntity
                    || slot.f_40218_ instanceof CompoundContainer) return true;
        }
        return false;
    }

    private static int countNuggets(ServerPlayer player, AbstractContainerMenu menu) {
        int n = 0;
        Inventory inv = player.m_150109_();
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack s = inv.m_8020_(i);
            if (s.m_150930_(ACItemRegistry.DINOSAUR_NUGGET.get())) n += s.m_41613_();
        }
        ItemStack cursor = menu.m_142621_();
        if (cursor.m_150930_(ACItemRegistry.DINOSAUR_NUGGET.get())) n += cursor.m_41613_();
        return n;
    }

    /** Eating a stolen nugget: consume one, show eating particles, and relax. */
    private static void eatStolenNugget(ServerPlayer player, State state) {
        ItemStack nugget = findNugget(player);
        // If no nugget is left by the time the delay ends, nothing happens. The counter is already
        // 0, so no retry follows.
        if (nugget == null) return;
        // Particles take the stack before it shrinks; shrinking the last nugget would leave an
        // empty stack to draw.
        spawnEatParticles(player, nugget);
        nugget.m_41774_(1);
        state.anim = ANIM_NONE;
        state.animTicks = 0;
        state.relaxedTicks = DOZE_TICKS;
        player.m_5634_(DOZE_HEAL);
        sync(player, state, ANIM_NONE);
    }

    /** Main hand, offhand, then inventory. */
    private static ItemStack findNugget(ServerPlayer player) {
        for (ItemStack s : new ItemStack[]{player.m_21205_(), player.m_21206_()}) {
            if (s.m_150930_(ACItemRegistry.DINOSAUR_NUGGET.get())) return s;
        }
        Inventory inv = player.m_150109_();
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack s = inv.m_8020_(i);
            if (s.m_150930_(ACItemRegistry.DINOSAUR_NUGGET.get())) return s;
        }
        return null;
    }

    /** Item-crumb particles in front of the head, rotated by pitch and body yaw. */
    private static void spawnEatParticles(ServerPlayer player, ItemStack stack) {
        if (player.m_9236_() instanceof ServerLevel level) {
            // The mouth offset (0.1 up, 0.7 forward) is rotated by pitch first, then by body yaw.
            Vec3 mouth = new Vec3(0.0, 0.1, 0.7).m_82496_((float) Math.toRadians(-player.m_146909_()))
                    .m_82524_((float) Math.toRadians(-player.f_20883_));
            for (int i = 0; i < 8; i++) {
                level.m_8767_(new ItemParticleOption(ParticleTypes.f_123752_, stack),
                        player.m_20185_() + mouth.f_82479_, player.m_20227_(0.5) + mouth.f_82480_,
                        player.m_20189_() + mouth.f_82481_, 0,
                        (player.m_217043_().m_188501_() - 0.5F) * 0.1F, player.m_217043_().m_188501_() * 0.15F,
                        (player.m_217043_().m_188501_() - 0.5F) * 0.1F, 1.0);
            }
        }
    }

    /** Being hurt ends the relaxation. */
    public static void onHurt(ServerPlayer player) {
        // get rather than state(): being hurt never creates state for a player who has none.
        State state = STATES.get(player.m_20148_());
        if (state != null && state.relaxedTicks > 0) {
            state.relaxedTicks = 0;
            sync(player, state, ANIM_NONE);
        }
    }

    public static void wakeFromFeed(ServerPlayer player) {
        State state = STATES.get(player.m_20148_());
        if (state != null) {
            wake(player, state);
        }
    }

    private static void wake(ServerPlayer player, State state) {
        if (state.relaxedTicks > 0) {
            state.relaxedTicks = 0;
            sync(player, state, ANIM_NONE);
        }
    }

    /**
     * Ambient sound hook.
     *
     *  - relaxed:    sleep sound, no animation.
     *  - otherwise:  one of the two call clips, if nothing else is playing.
     */
    public static void playAmbient(ServerPlayer player) {
        State state = state(player);
        if (state.relaxedTicks > 0) {
            voice(player, ACSoundRegistry.VALLUMRAPTOR_SLEEP.get(), 1.0f);
            return;
        }
        // Calls start only when idle. While relaxed only the sleep sound plays.
        if (state.anim == ANIM_NONE && !state.leaping) {
            startAnim(player, state, player.m_217043_().m_188499_() ? ANIM_CALL_2 : ANIM_CALL_1);
        }
    }

    /** Per-tick update: regeneration, relaxation countdown, steal watch, animations, leap and
     *  fidgets; re-syncs whenever the leap or relaxed flag changed. */
    public static void tick(ServerPlayer player) {
        State state = state(player);

        // Health regeneration, independent of relaxedness, capped at max.
        if (player.f_19797_ % HEAL_INTERVAL == 0 && player.m_21223_() < player.m_21233_()) {
            player.m_5634_(HEAL_AMOUNT);
        }

        // Relaxation lasts 200 ticks from eating, unless being hurt or acting ends it sooner.
        if (state.relaxedTicks > 0) state.relaxedTicks--;
        tickStealWatch(player, state);

        // A pending stolen nugget is eaten when its delay runs out.
        if (state.eatStolenIn > 0 && --state.eatStolenIn == 0) eatStolenNugget(player, state);

        tickAnim(player, state);
        tickLeap(player, state);
        tickFidget(player, state);

        // Sync the moment the tracked flags change, so the client is never left on a stale flag.
        if (!state.everSynced || state.leaping != state.syncedLeaping
                || (state.relaxedTicks > 0) != state.syncedRelaxed) {
            sync(player, state, ANIM_NONE);
        }
    }

    /** Random idle clip while standing still and doing nothing else. */
    private static void tickFidget(ServerPlayer player, State state) {
        if (state.anim != ANIM_NONE || state.leaping || state.relaxedTicks > 0) return;
        if (MorphMotion.delta(player).m_165924_() >= STANDING_MOVE_SPEED) return;
        // This gives one roll in 100 per tick spent standing still and idle.
        if (player.m_217043_().m_188503_(FIDGET_CHANCE) != 0) return;
        float r = player.m_217043_().m_188501_();
        // The thresholds split the roll into 45% first scratch, 45% second scratch and 10% shake.
        startAnim(player, state, r < SCRATCH_1_WEIGHT ? ANIM_SCRATCH_1
                : r < SCRATCH_2_WEIGHT ? ANIM_SCRATCH_2 : ANIM_SHAKE);
    }

    private static void startAnim(ServerPlayer player, State state, int anim) {
        state.anim = anim;
        state.animTicks = 0;
        state.hitThisAnim = false;
        // Every new clip resets the hit flag and sends its id as the pulse.
        sync(player, state, anim);
    }

    private static int animLength(int anim) {
        return switch (anim) {
            case ANIM_CALL_1 -> CALL_1_TIME;
            case ANIM_CALL_2 -> CALL_2_TIME;
            case ANIM_SCRATCH_1, ANIM_SCRATCH_2 -> SCRATCH_TIME;
            case ANIM_SHAKE -> SHAKE_TIME;
            case ANIM_STARTLEAP -> STARTLEAP_TIME;
            case ANIM_MELEE_BITE -> MELEE_TIME;
            case ANIM_MELEE_SLASH_1, ANIM_MELEE_SLASH_2 -> MELEE_TIME;
            case ANIM_GRAB -> GRAB_TIME;
            default -> 0;
        };
    }

    private static void tickAnim(ServerPlayer player, State state) {
        if (state.anim == ANIM_NONE) return;
        state.animTicks++;
        int t = state.animTicks;
        switch (state.anim) {
            case ANIM_CALL_1 -> { if (t == 5) voice(player, ACSoundRegistry.VALLUMRAPTOR_IDLE.get(), 1f); }
            case ANIM_CALL_2 -> { if (t == 4) voice(player, ACSoundRegistry.VALLUMRAPTOR_CALL.get(), 2f); }
            case ANIM_STARTLEAP -> {
                // Spring after the wind-up, as long as the raptor is still on the ground.
                if (t > LEAP_LAUNCH && !state.leaping && player.m_20096_()) launchLeap(player, state);
            }
            case ANIM_MELEE_BITE -> {
                // hitThisAnim is set only when the hit lands, so a miss retries on the next tick
                // inside the inclusive window, here ticks 6 to 8.
                if (t >= BITE_HIT_START && t <= BITE_HIT_END && !state.hitThisAnim)
                    state.hitThisAnim = dealMelee(player, state);
            }
            case ANIM_MELEE_SLASH_1, ANIM_MELEE_SLASH_2 -> {
                if (t >= MELEE_HIT_START && t <= MELEE_HIT_END && !state.hitThisAnim)
                    state.hitThisAnim = dealMelee(player, state);
            }
            default -> {}
        }
        // An anim with no length maps to 0 and ends after its first tick.
        if (t >= animLength(state.anim)) {
            state.anim = ANIM_NONE;
            state.animTicks = 0;
            state.hitThisAnim = false;
            // The leap flight outlives its launch clip; tickLeap clears the aimer on landing.
            if (!state.leaping) state.aimFromId = -1;
        }
    }

    /** Launch the leap flight: horizontal lunge toward the target (forward if there is none),
     *  plus part of the current velocity and a fixed vertical lift. */
    private static void launchLeap(ServerPlayer player, State state) {
        Entity aimed = state.leapTargetId == -1 ? null
                : player.m_9236_().m_6815_(state.leapTargetId);
        Vec3 carried = player.m_20184_();
        Vec3 dir = aimed instanceof LivingEntity target
                ? new Vec3(target.m_20185_() - player.m_20185_(), 0,
                        target.m_20189_() - player.m_20189_())
                : new Vec3(player.m_20154_().f_82479_, 0, player.m_20154_().f_82481_);
        // With no horizontal direction (a target straight overhead, or looking straight up or
        // down), normalizing would divide by zero, so there is no horizontal push and no carried
        // momentum. Otherwise the push is 0.9 toward the target plus half the current velocity.
        // Running at 0.2 the same way gives 1.1.
        Vec3 land = dir.m_82556_() > 1e-7
                ? dir.m_82541_().m_82490_(LEAP_SPEED).m_82549_(carried.m_82490_(LEAP_MOMENTUM))
                : Vec3.f_82478_;
        state.leaping = true;
        state.leapAirTicks = 0;
        player.m_20334_(land.f_82479_, LEAP_LIFT, land.f_82481_);
        player.f_19864_ = true;
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                ACSoundRegistry.VALLUMRAPTOR_ATTACK.get(), SoundSource.HOSTILE, 1.0f, player.m_6100_());
        // Syncing here records leaping as already sent, so the flag-change check at the end of
        // tick does not send it a second time.
        sync(player, state, ANIM_NONE);
    }

    /** While a leap flies: strike whatever is aimed at and in reach, and end the flight on
     *  landing, in water, or after {@link #LEAP_MAX_TICKS}. */
    private static void tickLeap(ServerPlayer player, State state) {
        if (!state.leaping) return;
        state.leapAirTicks++;
        // Flight has no one-hit flag, so every flight tick tries a strike and the result is not
        // kept.
        dealMelee(player, state);
        // The launch tick also runs tickLeap, and the raptor may still read as grounded then.
        // Requiring more than one air tick keeps a fresh flight from ending at once.
        if ((state.leapAirTicks > 1 && (player.m_20096_() || player.m_20072_()))
                || state.leapAirTicks >= LEAP_MAX_TICKS) {
            // Landing, water or 60 ticks of flight end the leap. The target and aimer are cleared
            // together so the next action starts fresh.
            state.leaping = false;
            state.leapTargetId = -1;
            state.aimFromId = -1;
            sync(player, state, ANIM_NONE);
        }
    }

    /** Strike the creature under the aiming player's crosshair (the rider if one is seated and
     *  aiming, else the raptor itself) if it is visible and in reach. Returns whether the hit landed. */
    private static boolean dealMelee(ServerPlayer player, State state) {
        ServerPlayer aimer = player;
        // The rider's aim is used only while that entity is still a player the raptor passes the
        // check with. Otherwise the raptor aims for itself.
        if (state.aimFromId != -1 && player.m_9236_().m_6815_(state.aimFromId)
                instanceof ServerPlayer seated && player.m_20363_(seated)) aimer = seated;
        LivingEntity target = MorphTargets.pickAimedTarget(aimer, AIM_PICK_RANGE);
        // The raptor itself and the seated aimer are never struck.
        if (target == null || target == player || target == aimer || !target.m_6084_()
                || target instanceof Player pl && (pl.m_7500_() || pl.m_5833_())) return false;
        // Reach is both widths plus 1.0. Two 0.6-wide bodies reach at under 2.2 blocks.
        if (!player.m_142582_(target) || player.m_20270_(target)
                >= player.m_20205_() + target.m_20205_() + MELEE_REACH_SLACK) return false;
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                ACSoundRegistry.VALLUMRAPTOR_SCRATCH.get(), SoundSource.HOSTILE, 1.0f, player.m_6100_());
        return target.m_6469_(player.m_269291_().m_269075_(player), (float) player.m_21133_(Attributes.f_22281_));
    }

    private static void voice(ServerPlayer player, SoundEvent sound, float volume) {
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                sound, SoundSource.NEUTRAL, volume, player.m_6100_());
    }

    private static void sync(ServerPlayer player, State state, int animPulse) {
        // The sent values are recorded so that tick only resyncs when a flag actually changes.
        state.syncedLeaping = state.leaping;
        state.syncedRelaxed = state.relaxedTicks > 0;
        state.everSynced = true;
        // This goes to every client tracking the player and to the player themself; the pulse is 0
        // when no clip starts.
        MorphNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new VallumraptorStateMessage(player.m_20148_(), animPulse, state.leaping,
                        state.relaxedTicks > 0));
    }

    /** Send {@code about}'s current leap/relaxed state to one viewer. A player without state
     *  gets no packet. */
    public static void syncTo(ServerPlayer viewer, ServerPlayer about) {
        State state = STATES.get(about.m_20148_());
        // A player who has never had state gets no packet, and the viewer keeps its defaults.
        if (state == null) return;
        MorphNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> viewer),
                new VallumraptorStateMessage(about.m_20148_(), ANIM_NONE, state.leaping,
                        state.relaxedTicks > 0));
    }

    /** Drop all state for a player. */
    public static void clear(UUID uuid) {
        STATES.remove(uuid);
    }
}
