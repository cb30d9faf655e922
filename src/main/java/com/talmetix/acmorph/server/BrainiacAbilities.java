/*
 * Runs the server side of the brainiac morph: request methods check the morph type and the
 * player's State, then start an animation or a tongue lick. tick, called per player, counts down
 * the tongue cooldown, advances the running animation so its effect fires at a fixed tick,
 * advances the lick, and sends a BrainiacStateMessage only when something clients see has changed.
 * Each player's State lives in a concurrent map keyed by UUID and is created on first use from a
 * barrel flag in the player's persistent data; setBarrel keeps that flag equal to the in-memory
 * one. onDeath, syncTo and the clear methods drop the barrel, resend state to one viewer, or
 * discard the state.
 */
package com.talmetix.acmorph.server;

import com.github.alexmodguy.alexscaves.server.block.ACBlockRegistry;
import com.github.alexmodguy.alexscaves.server.entity.ACEntityRegistry;
import com.github.alexmodguy.alexscaves.server.entity.item.ThrownWasteDrumEntity;
import com.github.alexmodguy.alexscaves.server.misc.ACSoundRegistry;
import com.github.alexmodguy.alexscaves.server.potion.ACEffectRegistry;
import com.talmetix.acmorph.MorphType;
import com.talmetix.acmorph.network.BrainiacStateMessage;
import com.talmetix.acmorph.network.MorphNetwork;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

/**
 * Server-side state and abilities of the brainiac morph: melee swings, the tongue lick, and
 * throwing, drinking and picking up the waste drum barrel. Animation, tongue and barrel state are
 * synced to the player and everyone tracking them.
 */
public final class BrainiacAbilities {

    /**
     * Key of the barrel flag inside the PlayerPersisted compound; state() reads it once when a
     * State is created and persistBarrel rewrites it on every change.
     */
    private static final String BARREL_KEY = "acmorph:brainiac_barrel";

    /** Animation ids broadcast to clients. */
    public static final int ANIM_NONE = 0;
    /**
     * Sent as the one-shot animPulse by startAnim; ANIM_BITE also serves as the drum pickup
     * animation.
     */
    public static final int ANIM_SMASH = 1;
    public static final int ANIM_BITE = 2;
    public static final int ANIM_THROW = 3;
    public static final int ANIM_DRINK = 4;

    /** Per-animation timing, in ticks. */
    private static final int SMASH_TIME = 20;
    private static final int BITE_TIME = 25;
    private static final int THROW_TIME = 30;
    private static final int DRINK_TIME = 75;
    /**
     * Checked after animTicks is incremented, so ticks 10 through 15 inclusive give smash and bite
     * up to six tries at landing a hit.
     */
    private static final int DAMAGE_WINDOW_START = 10;
    private static final int DAMAGE_WINDOW_END = 15;
    /**
     * The throw releases at tick 15 of 30 and the drink takes effect at tick 60 of 75.
     */
    private static final int THROW_RELEASE_TICK = 15;
    private static final int DRINK_TICK = 60;
    private static final int PICKUP_TICK = 10;
    /** Slack added to the melee reach check. */
    private static final double SWING_RANGE_PAD = 3.5;
    /**
     * Added both to the aimed-target search range and to the final distance check in
     * checkAndDealDamage.
     */
    private static final double HIT_RANGE_PAD = 2.0;
    /**
     * A target picked farther away than TONGUE_HOLD_RANGE is dropped on the first tongue tick,
     * since tickTongue breaks the lick at 20 or more.
     */
    private static final double TONGUE_CAST_RANGE = 25.0;
    /** Beyond this the lick breaks. */
    private static final double TONGUE_HOLD_RANGE = 20.0;
    /**
     * Upper bound on the lick; a held target is hit once the ramp reaches 5, which zeroes the
     * counter after five ticks.
     */
    private static final int LICK_TICKS = 20;

    /** Tongue cooldown: a base plus a random stretch, rolled at cast. */
    private static final int TONGUE_REST_BASE = 15;
    private static final int TONGUE_REST_RANDOM = 15;
    /** Ramp ticks (1 per tick, capped at 10) before the tongue hits. */
    private static final int TONGUE_HIT_RAMP = 5;
    /** Duration of the irradiated effect applied on hits. */
    private static final int IRRADIATED_TICKS = 20 * 20;
    private static final float TONGUE_DAMAGE = 4.0F;
    /**
     * Shared by the melee hit and the tongue hit.
     */
    private static final double KNOCKBACK = 0.3;

    /**
     * Mutable per-player state; only the server tick and request methods change it.
     */
    private static final class State {
        int anim = ANIM_NONE;
        int animTicks;
        /**
         * One-shot latch per animation so the hit, pickup, release or drink happens at most once;
         * startAnim and endAnim reset it.
         */
        boolean hitThisAnim;
        boolean hasBarrel = true;

        /**
         * While positive a lick is in progress, and only then does sync report tongueId to
         * clients.
         */
        int lickTicks;
        /**
         * Climbs by 1 per lick tick and winds down by 1 per tick afterwards; tongueId is kept
         * until it reaches 0.
         */
        float tongueRamp;
        boolean tongueHit;
        int tongueId = -1;
        /** Ticks until the tongue can be cast again; counted down in {@link #tick}. */
        int tongueRest;
        /** Drum block targeted by a pickup, if any. */
        BlockPos pickupAt;

        /**
         * Last values sent by sync; they start equal to a fresh State so no packet goes out until
         * something changes.
         */
        int syncedTongueId = -1;
        boolean syncedBarrel = true;
    }

    /**
     * Entries are created by state() and stay until clear, clearTransient or clear(UUID) removes
     * them.
     */
    private static final Map<UUID, State> STATES = new ConcurrentHashMap<>();

    private BrainiacAbilities() {
    }

    /**
     * Creates the State lazily; a missing key counts as holding a barrel, otherwise the stored
     * boolean is used, and syncedBarrel is set to match so creation itself sends nothing.
     */
    private static State state(ServerPlayer player) {
        return STATES.computeIfAbsent(player.m_20148_(), id -> {
            State state = new State();
            CompoundTag persisted = player.getPersistentData().m_128469_("PlayerPersisted");
            // Fresh brains start with a full barrel.
            state.hasBarrel = !persisted.m_128441_(BARREL_KEY) || persisted.m_128471_(BARREL_KEY);
            state.syncedBarrel = state.hasBarrel;
            return state;
        });
    }

    /**
     * Putting the compound back under PlayerPersisted ensures root holds the updated compound with
     * the new flag.
     */
    private static void persistBarrel(ServerPlayer player, boolean barrel) {
        CompoundTag root = player.getPersistentData();
        CompoundTag persisted = root.m_128469_("PlayerPersisted");
        persisted.m_128379_(BARREL_KEY, barrel);
        root.m_128365_("PlayerPersisted", persisted);
    }

    /**
     * Reads without creating a State, so a player with no entry reports true.
     */
    public static boolean hasBarrel(UUID player) {
        State state = STATES.get(player);
        return state == null || state.hasBarrel; // fresh brains start with theirs
    }

    /**
     * Ignored while any animation plays, including pickup, throw and drink.
     */
    public static void requestAttack(ServerPlayer player) {
        if (MorphManager.getType(player) != MorphType.BRAINIAC) {
            return;
        }
        State state = state(player);
        if (state.anim != ANIM_NONE) {
            return;
        }
        // The boolean roll picks smash (double damage) or bite (single damage).
        startAnim(player, state, player.m_217043_().m_188499_() ? ANIM_SMASH : ANIM_BITE);
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                ACSoundRegistry.BRAINIAC_ATTACK.get(), SoundSource.HOSTILE, 1.0F, 1.0F);
    }

    public static void requestTongue(ServerPlayer player) {
        if (MorphManager.getType(player) != MorphType.BRAINIAC) {
            return;
        }
        // No sound or cast while the tongue is resting or still licking.
        State state = state(player);
        // tongueRest is counted down in tick, so a cast needs both the cooldown and the previous
        // lick to be finished.
        if (state.tongueRest > 0 || state.lickTicks > 0) {
            return;
        }
        // The target must be a different entity passing m_6084_ and m_142582_; players for whom
        // m_7500_ or m_5833_ holds are skipped.
        LivingEntity target = MorphTargets.pickAimedTarget(player, TONGUE_CAST_RANGE);
        if (target == null || target == player || !target.m_6084_()
                || target instanceof Player p && (p.m_7500_() || p.m_5833_())
                || !player.m_142582_(target)) {
            return;
        }
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                ACSoundRegistry.BRAINIAC_LICK.get(), SoundSource.HOSTILE, 1.0F, 1.0F);
        state.lickTicks = LICK_TICKS;
        state.tongueId = target.m_19879_();
        state.tongueRamp = 0.0F;
        state.tongueHit = false;
        // For example a roll of 7 gives 22 ticks before the next cast.
        state.tongueRest = TONGUE_REST_BASE + player.m_217043_().m_188503_(TONGUE_REST_RANDOM);
        // tongueId now differs from syncedTongueId, so this sends the new tongue at once.
        sync(player, state, ANIM_NONE);
    }

    /**
     * Needs an idle animation and a held barrel; the barrel is taken at the release tick, not
     * here.
     */
    public static void requestThrow(ServerPlayer player) {
        if (MorphManager.getType(player) != MorphType.BRAINIAC) {
            return;
        }
        State state = state(player);
        if (state.anim != ANIM_NONE || !state.hasBarrel) {
            return;
        }
        startAnim(player, state, ANIM_THROW);
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                ACSoundRegistry.BRAINIAC_THROW.get(), SoundSource.HOSTILE, 1.0F, 1.0F);
    }

    /**
     * Same preconditions as a throw but plays no sound.
     */
    public static void requestDrink(ServerPlayer player) {
        if (MorphManager.getType(player) != MorphType.BRAINIAC) {
            return;
        }
        State state = state(player);
        if (state.anim != ANIM_NONE || !state.hasBarrel) {
            return;
        }
        startAnim(player, state, ANIM_DRINK);
    }

    /**
     * Only for a player without a barrel; the position is validated here and the drum block itself
     * is checked during the bite.
     */
    public static void requestPickup(ServerPlayer player, BlockPos pos) {
        if (MorphManager.getType(player) != MorphType.BRAINIAC) {
            return;
        }
        State state = state(player);
        if (state.anim != ANIM_NONE || state.hasBarrel) {
            return;
        }
        BlockPos target = pos.m_7949_();
        // canReach gets 1.5 of extra slack beyond the player's normal reach.
        if (!player.m_9236_().m_46749_(target) || !player.canReach(target, 1.5)) {
            return;
        }
        // A non-null pickupAt switches the following bite from damaging to taking the drum.
        state.pickupAt = target;
        startAnim(player, state, ANIM_BITE);
    }

    /**
     * Order matters: the cooldown drops first, then animation and tongue update, then one sync
     * reports whatever they changed.
     */
    public static void tick(ServerPlayer player) {
        State state = state(player);
        if (state.tongueRest > 0) {
            state.tongueRest--;
        }
        tickAnim(player, state);
        tickTongue(player, state);
        sync(player, state, ANIM_NONE);
    }

    /**
     * animTicks is incremented before any check, so the first tick after startAnim is tick 1.
     */
    private static void tickAnim(ServerPlayer player, State state) {
        if (state.anim == ANIM_NONE) {
            return;
        }
        state.animTicks++;
        boolean inDamageWindow = state.animTicks >= DAMAGE_WINDOW_START && state.animTicks <= DAMAGE_WINDOW_END;

        switch (state.anim) {
            case ANIM_SMASH -> {
                if (inDamageWindow && !state.hitThisAnim) {
                    // Stays false after a miss, so the hit is retried each tick until the window
                    // closes.
                    state.hitThisAnim = checkAndDealDamage(player, 2.0F);
                }
                if (state.animTicks >= SMASH_TIME) {
                    endAnim(state);
                }
            }
            case ANIM_BITE -> {
                if (state.pickupAt != null) {
                    // If the block is no longer a waste drum, nothing happens and the bite does no
                    // damage either.
                    if (inDamageWindow && !state.hitThisAnim && player.m_9236_().m_46749_(state.pickupAt)
                            && player.m_9236_().m_8055_(state.pickupAt)
                            .m_60713_(ACBlockRegistry.WASTE_DRUM.get())) {
                        // Snatch a planted barrel instead of biting a victim.
                        player.m_9236_().m_46961_(state.pickupAt, false);
                        setBarrel(player, state, true);
                        state.hitThisAnim = true;
                    }
                } else if (inDamageWindow && !state.hitThisAnim) {
                    state.hitThisAnim = checkAndDealDamage(player, 1.0F);
                }
                if (state.animTicks >= BITE_TIME) {
                    // Cleared before ending so the next bite is a normal attack.
                    state.pickupAt = null;
                    endAnim(state);
                }
            }
            case ANIM_THROW -> {
                // The hasBarrel check stops a throw whose barrel was removed mid-animation, for
                // example by onDeath.
                if (state.animTicks >= THROW_RELEASE_TICK && !state.hitThisAnim && state.hasBarrel) {
                    state.hitThisAnim = true;
                    throwBarrel(player, state);
                }
                if (state.animTicks >= THROW_TIME) {
                    endAnim(state);
                }
            }
            case ANIM_DRINK -> {
                // Drinking empties the barrel in exchange for healing and buffs.
                if (state.animTicks >= DRINK_TICK && !state.hitThisAnim && state.hasBarrel) {
                    state.hitThisAnim = true;
                    setBarrel(player, state, false);
                    // Heals 10 and adds two effects of 2400 ticks each, that is 120 seconds.
                    player.m_5634_(10.0F);
                    player.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 20 * 120, 0));
                    player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 20 * 120, 0));
                }
                if (state.animTicks >= DRINK_TIME) {
                    endAnim(state);
                }
            }
            // Any unknown animation id simply ends the animation.
            default -> endAnim(state);
        }
    }

    /**
     * Returns true only when the damage call m_6469_ reports success, so callers latch hitThisAnim
     * only on a real hit.
     */
    private static boolean checkAndDealDamage(ServerPlayer player, float damageMultiplier) {
        // The search reaches m_20205_ plus 5.5; the distance check below is tighter, at both
        // m_20205_ values plus 2.0.
        LivingEntity target = MorphTargets.pickAimedTarget(player, player.m_20205_() + SWING_RANGE_PAD + HIT_RANGE_PAD);
        if (target == null || target == player || !target.m_6084_()
                || target instanceof Player p && (p.m_7500_() || p.m_5833_())) {
            return false;
        }
        if (player.m_142582_(target)
                && player.m_20270_(target) < player.m_20205_() + target.m_20205_() + HIT_RANGE_PAD) {
            // Damage is the f_22281_ attribute times the multiplier; an attribute of 4 gives 8 for
            // smash and 4 for bite.
            if (target.m_6469_(player.m_269291_().m_269075_(player),
                    (float) player.m_21133_(Attributes.f_22281_) * damageMultiplier)) {
                postAttackEffect(target);
                // The direction runs from the target toward the player, as the vanilla knockback
                // call expects for a push away.
                target.m_147240_(KNOCKBACK, player.m_20185_() - target.m_20185_(), player.m_20189_() - target.m_20189_());
                return true;
            }
        }
        return false;
    }

    private static void postAttackEffect(LivingEntity target) {
        if (target != null && target.m_6084_()) {
            target.m_7292_(new MobEffectInstance(ACEffectRegistry.IRRADIATED.get(), IRRADIATED_TICKS));
        }
    }

    /**
     * The barrel is cleared before spawning, so it is gone even if no drum entity is created.
     */
    private static void throwBarrel(ServerPlayer player, State state) {
        setBarrel(player, state, false); // the thrown barrel is gone from the player's tally
        // A right-hand offset rotated by pitch, then yaw, both turned from degrees to radians, and
        // added to the eye position.
        Vec3 hand = new Vec3(0.65F, -0.3F, 0.9F).m_82496_(-player.m_146909_() * 0.017453292F)
                .m_82524_(-player.m_6080_() * 0.017453292F);
        Vec3 handOnBody = player.m_146892_().m_82549_(hand);
        ThrownWasteDrumEntity drum = ACEntityRegistry.THROWN_WASTE_DRUM.get().m_20615_(player.m_9236_());
        if (drum == null) {
            return;
        }
        drum.m_146884_(handOnBody);
        Vec3 toss;
        float speed;
        // Aims at a target within TONGUE_HOLD_RANGE, reusing the tongue's hold distance as throw
        // range.
        LivingEntity target = MorphTargets.pickAimedTarget(player, TONGUE_HOLD_RANGE);
        if (target != null && target != player && target.m_6084_()) {
            // Horizontal offset scaled by 0.35 plus 0.4 lift; for a target 10 blocks ahead at eye
            // level this is about 3.5 across and 0.4 up, a flat arc.
            toss = target.m_146892_().m_82546_(handOnBody)
                    .m_82542_(0.35F, 0.0D, 0.35F).m_82520_(0.0D, 0.4D, 0.0D);
            // Speed grows with distance: 10 blocks away gives 2.0.
            speed = target.m_20270_(player) * 0.2F;
        } else {
            Vec3 look = player.m_20154_();
            // With no target the drum flies along the horizontal look direction with a fixed 0.4
            // lift and speed 1.4.
            toss = new Vec3(look.f_82479_, 0.0D, look.f_82481_)
                    .m_82490_(3.5D * 0.7D).m_82520_(0.0D, 0.4D, 0.0D);
            speed = 1.4F;
        }
        // Faces the drum along the toss by turning the angle from m_14136_ into degrees and
        // negating it.
        drum.m_146922_(-((float) Mth.m_14136_(toss.f_82479_, toss.f_82481_)) * 57.295776F);
        player.m_9236_().m_7967_(drum);
        // The toss is normalised, so only its direction matters; speed alone sets the magnitude.
        drum.m_20256_(toss.m_82541_().m_82490_(speed));
    }

    /**
     * Runs every tick; when no lick is active it only winds the ramp down and then releases
     * tongueId.
     */
    private static void tickTongue(ServerPlayer player, State state) {
        if (state.lickTicks <= 0) {
            // The tongue winds down before its target is released.
            if (state.tongueRamp > 0.0F) {
                state.tongueRamp -= 1.0F;
                if (state.tongueRamp <= 0.0F) {
                    state.tongueId = -1;
                }
            } else {
                state.tongueId = -1;
            }
            return;
        }
        state.lickTicks--;

        // An id that no longer resolves to a LivingEntity counts as a lost target.
        LivingEntity target = state.tongueId == -1 ? null
                : (player.m_9236_().m_6815_(state.tongueId) instanceof LivingEntity living ? living : null);
        // Losing the target skips the wind-down: ramp and id are reset at once.
        if (target == null || !target.m_6084_() || !player.m_142582_(target)
                || target.m_20270_(player) >= TONGUE_HOLD_RANGE) {
            state.lickTicks = 0; // target lost: the lick breaks
            state.tongueId = -1;
            state.tongueRamp = 0.0F;
            return;
        }

        // Capped at 10, though a held target is hit and the lick ended when the ramp reaches 5.
        if (state.tongueRamp < 10.0F) {
            state.tongueRamp += 1.0F;
        }
        // Once the ramp is reached, the lick lands a single hit.
        if (state.tongueRamp >= TONGUE_HIT_RAMP && !state.tongueHit) {
            state.tongueHit = true;
            postAttackEffect(target);
            // Applies the effect, fixed damage of 4 and knockback pushing the target away from the
            // player.
            target.m_6469_(player.m_269291_().m_269075_(player), TONGUE_DAMAGE);
            target.m_147240_(KNOCKBACK, target.m_20185_() - player.m_20185_(), target.m_20189_() - player.m_20189_());
            // With lickTicks at 0, the next sync sends -1 and the ramp winds back down over the
            // following ticks.
            state.lickTicks = 0; // the lick ends after its hit
        }
    }

    /**
     * Sends the animation id as a pulse right away, even if tongue and barrel are unchanged.
     */
    private static void startAnim(ServerPlayer player, State state, int anim) {
        state.anim = anim;
        state.animTicks = 0;
        state.hitThisAnim = false;
        sync(player, state, anim);
    }

    /**
     * Sends nothing; only starting an animation is broadcast.
     */
    private static void endAnim(State state) {
        state.anim = ANIM_NONE;
        state.animTicks = 0;
        state.hitThisAnim = false;
    }

    /** Funnels every barrel mutation so the persisted value matches the state. */
    private static void setBarrel(ServerPlayer player, State state, boolean barrel) {
        state.hasBarrel = barrel;
        persistBarrel(player, barrel);
    }

    /** On a death caused by an entity, a held barrel drops as a waste drum item. */
    public static void onDeath(ServerPlayer player, DamageSource source) {
        // Without a live State the fallback is hasBarrel, which reports true for an unknown
        // player.
        State state = STATES.get(player.m_20148_());
        boolean barrel = state == null ? hasBarrel(player.m_20148_()) : state.hasBarrel;
        if (!barrel) {
            return;
        }
        // The drum item is dropped only when m_7639_ or m_7640_ of the source is set; other deaths
        // keep the barrel flag.
        if (source.m_7639_() != null || source.m_7640_() != null) {
            player.m_19983_(new ItemStack(ACBlockRegistry.WASTE_DRUM.get()));
            if (state != null) {
                setBarrel(player, state, false);
            }
        }
    }

    /**
     * Sends to the player and everyone tracking them only on a pulse or when the visible tongue id
     * or barrel flag changed, then records what was sent.
     */
    private static void sync(ServerPlayer player, State state, int animPulse) {
        // A winding-down tongue is reported as -1 once the lick counter hits 0.
        int tongueId = state.lickTicks > 0 ? state.tongueId : -1;
        if (animPulse != ANIM_NONE
                || tongueId != state.syncedTongueId
                || state.hasBarrel != state.syncedBarrel) {
            state.syncedTongueId = tongueId;
            state.syncedBarrel = state.hasBarrel;
            MorphNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                    new BrainiacStateMessage(player.m_20148_(), animPulse, tongueId, state.hasBarrel));
        }
    }

    /** Full state for a late tracker — transitions made before they existed were never replayed. */
    public static void syncTo(ServerPlayer viewer, ServerPlayer about) {
        // Does nothing for a player with no State; the animation is sent as ANIM_NONE, so an
        // animation in progress is not replayed.
        State state = STATES.get(about.m_20148_());
        if (state == null) {
            return;
        }
        MorphNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> viewer),
                new BrainiacStateMessage(about.m_20148_(), ANIM_NONE,
                        state.lickTicks > 0 ? state.tongueId : -1, state.hasBarrel));
    }

    /**
     * Full reset: besides the in-memory state the persisted flag is removed, so the next State
     * starts with a barrel.
     */
    public static void clear(ServerPlayer player) {
        clearTransient(player);
        CompoundTag root = player.getPersistentData();
        CompoundTag persisted = root.m_128469_("PlayerPersisted");
        persisted.m_128473_(BARREL_KEY);
        root.m_128365_("PlayerPersisted", persisted);
    }

    /**
     * Keeps the persisted barrel flag, so a new State rebuilds from it.
     */
    public static void clearTransient(ServerPlayer player) {
        STATES.remove(player.m_20148_());
    }

    /**
     * Same as clearTransient, for callers holding only a UUID.
     */
    public static void clear(UUID player) {
        STATES.remove(player);
    }
}
