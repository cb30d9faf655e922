package com.talmetix.acmorph.server;

import com.github.alexmodguy.alexscaves.server.entity.item.InkBombEntity;
import com.github.alexmodguy.alexscaves.server.entity.item.WaterBoltEntity;
import com.github.alexmodguy.alexscaves.server.entity.item.WaveEntity;
import com.github.alexmodguy.alexscaves.server.entity.util.DeepOneReaction;
import com.github.alexmodguy.alexscaves.server.level.storage.ACWorldData;
import com.github.alexmodguy.alexscaves.server.misc.ACAdvancementTriggerRegistry;
import com.github.alexmodguy.alexscaves.server.misc.ACSoundRegistry;
import com.github.alexmodguy.alexscaves.server.misc.ACTagRegistry;
import com.github.alexmodguy.alexscaves.server.potion.ACEffectRegistry;
import com.talmetix.acmorph.MorphQuery;
import com.talmetix.acmorph.MorphType;
import com.talmetix.acmorph.network.DeepOneAnimationMessage;
import com.talmetix.acmorph.network.DeepOneMageBubbleMessage;
import com.talmetix.acmorph.network.DeepOneStateMessage;
import com.talmetix.acmorph.network.MorphNetwork;

import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.network.PacketDistributor;

/**
 * Server-side attack and ability logic for players morphed into deep ones.
 *
 * <p>Each swing/throw is a short timed {@link Action}: the server broadcasts a
 * {@link DeepOneAnimationMessage} so every tracking client plays the matching
 * animation, and applies its effect at the matching tick. Melee hits are
 * confined to a forward arc.</p>
 */
public final class DeepOneAbilities {

    // Attack/ability indices — must match DeepOneAnimationMessage handler.
    public static final int SCRATCH = 0;
    public static final int BITE = 1;
    public static final int THROW = 2;
    public static final int CAST = 3;
    /** Deep-One Mage spin bash. */
    public static final int SPIN = 4;

    // Animation lengths in ticks.
    private static final int SCRATCH_LENGTH = 22;
    private static final int BITE_LENGTH = 8;
    private static final int THROW_LENGTH = 20;
    private static final int CAST_LENGTH = 25;
    private static final int SPIN_LENGTH = 70;

    // Ticks at which each action takes effect.
    private static final int SCRATCH_HIT_1 = 6;
    private static final int SCRATCH_HIT_2 = 13;
    private static final int BITE_HIT = 4;
    private static final int INK_RELEASE = 11;
    private static final int TRIDENT_RELEASE = 9;
    private static final int CAST_RELEASE = 16;
    private static final int SPIN_HIT_INTERVAL = 6;

    private static final double MELEE_REACH_PAD = 1.0;
    private static final double MELEE_KNOCKBACK = 0.25;
    private static final float SPIN_DAMAGE_SCALE = 0.4F;

    // Spin bash: a horizontal ring sweep, no vertical component.
    private static final double SPIN_KNOCKBACK = 0.4F;
    private static final double SPIN_RING = 2.0;

    private static final double AIM_RANGE = 35.0;
    private static final double TRIDENT_PICKUP_RANGE = 2.0;

    // Mage cooldowns.
    private static final int CAST_COOLDOWN_BASE = 30;
    private static final int CAST_COOLDOWN_RAND = 20;
    private static final int SPIN_COOLDOWN_BASE = 1000;
    private static final int SPIN_COOLDOWN_RAND = 60;
    /** Cooldown of the basic deep one's ink bomb. */
    private static final int INK_COOLDOWN = 100;

    private static final float VOLUME = 1.0F;

    public static final int REPUTATION_HURT = -5;
    public static final int REPUTATION_KILL_EXTRA = -10;

    /** {@link #weaponOf} results. */
    public static final int WEAPON_TRIDENT = 0;
    public static final int WEAPON_ORTHOLANCE = 1;

    /** playerUUID → currently running action. */
    private static final Map<UUID, Action> ACTIVE = new ConcurrentHashMap<>();
    /** playerUUID → game-tick the Deep-One Mage's spell may next be cast. */
    private static final Map<UUID, Long> CAST_REST = new ConcurrentHashMap<>();
    /** playerUUID → game-tick the Deep-One Mage's spin bash may next fire. */
    private static final Map<UUID, Long> SPIN_REST = new ConcurrentHashMap<>();
    /** playerUUID → game-tick a deep-one's ink bomb may next fire. */
    private static final Map<UUID, Long> INK_REST = new ConcurrentHashMap<>();
    /** playerUUID → UUID of their currently-thrown trident (Knight). */
    private static final Map<UUID, UUID> THROWN_TRIDENTS = new ConcurrentHashMap<>();
    /** playerUUID → last-known swimming state, so dimensions are refreshed
     *  only on a transition. */
    private static final Map<UUID, Boolean> WAS_SWIMMING = new ConcurrentHashMap<>();

    // ---- Deep-One Mage beaching / bubble cage / hover ----
    /** Players whose mage bubble is currently up. */
    private static final Set<UUID> BUBBLED = ConcurrentHashMap.newKeySet();
    /** Saved "mayFly" under the beached hover, restored when the bubble drops. */
    private static final Map<UUID, Boolean> PREV_MAYFLY = new ConcurrentHashMap<>();
    /** Duration of the bubble a mage's hit applies. */
    public static final int BUBBLE_DURATION = 200;
    /** Infinite bubble duration applied while beached. */
    public static final int MAGE_BUBBLE_DURATION = -1;

    private DeepOneAbilities() {
    }

    /**
     * A null type is not a deep one.
     */
    public static boolean isDeepOne(@Nullable MorphType type) {
        return type == MorphType.DEEP_ONE || type == MorphType.DEEP_ONE_KNIGHT || type == MorphType.DEEP_ONE_MAGE;
    }

    /**
     * One running swing or throw: its code, the tick it began, and whether it deals anything.
     */
    private static final class Action {
        final int code;
        final int startTick;
        /**
         * A cosmetic action only plays its animation and holds the action slot until its length
         * ends.
         */
        final boolean cosmetic;
        /** Entities already damaged by this action — each is hit at most once per pass. */
        final Set<Integer> hitTargets = new HashSet<>();

        Action(int code, int startTick, boolean cosmetic) {
            this.code = code;
            this.startTick = startTick;
            this.cosmetic = cosmetic;
        }
    }

    private static int lengthOf(int code) {
        return switch (code) {
            case BITE -> BITE_LENGTH;
            case THROW -> THROW_LENGTH;
            case CAST -> CAST_LENGTH;
            case SPIN -> SPIN_LENGTH;
            // Any unknown code falls back to the scratch length.
            default -> SCRATCH_LENGTH;
        };
    }

    private static boolean canAct(ServerPlayer player) {
        // Only one action runs at a time per player.
        return isDeepOne(MorphManager.getType(player)) && !ACTIVE.containsKey(player.m_20148_());
    }

    private static boolean resting(Map<UUID, Long> rest, ServerPlayer player) {
        Long until = rest.get(player.m_20148_());
        // A missing entry means ready. The cooldown ends on the tick that equals until.
        return until != null && player.m_9236_().m_46467_() < until;
    }

    private static void arm(Map<UUID, Long> rest, ServerPlayer player, int ticks) {
        rest.put(player.m_20148_(), player.m_9236_().m_46467_() + ticks);
    }

    /**
     * Primary attack — a spell cast for a Mage, otherwise a scratch or bite.
     */
    public static void requestAttack(ServerPlayer player) {
        if (!canAct(player)) {
            return;
        }
        MorphType type = MorphManager.getType(player);
        if (type == MorphType.DEEP_ONE_MAGE) {
            if (resting(CAST_REST, player)) {
                return;
            }
            start(player, CAST);
            player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    ACSoundRegistry.DEEP_ONE_MAGE_ATTACK.get(), SoundSource.HOSTILE, VOLUME,
                    player.m_6100_());
            return;
        }
        // Knight (coin-flips scratch/bite) or a common deep-one.
        start(player, player.m_217043_().m_188499_() ? SCRATCH : BITE);
        // The Knight's own cry, otherwise the common deep one's.
        SoundEvent cry = (type == MorphType.DEEP_ONE_KNIGHT)
                ? ACSoundRegistry.DEEP_ONE_KNIGHT_ATTACK.get()
                : ACSoundRegistry.DEEP_ONE_ATTACK.get();
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                cry, SoundSource.HOSTILE, VOLUME, player.m_6100_());
    }

    /**
     * Ability — an ink bomb (deep one), a trident throw (Knight) or the spin
     * bash (Mage).
     */
    public static void requestAbility(ServerPlayer player) {
        if (!canAct(player)) {
            return;
        }
        MorphType type = MorphManager.getType(player);
        if (type == MorphType.DEEP_ONE) {
            // Spits an ink bomb on a cooldown.
            if (resting(INK_REST, player)) {
                return;
            }
            start(player, THROW);
        } else if (type == MorphType.DEEP_ONE_KNIGHT) {
            // Only while wielding the trident and not having thrown it.
            if (weaponOf(player) != WEAPON_TRIDENT || !isHoldingWeapon(player.m_20148_())) {
                return;
            }
            start(player, THROW);
        } else if (type == MorphType.DEEP_ONE_MAGE) {
            // The caster's ability is the spin bash.
            if (resting(SPIN_REST, player)) {
                return;
            }
            start(player, SPIN);
            // The spin cooldown is armed when the spin starts, so it runs down during the 70-tick
            // animation.
            arm(SPIN_REST, player,
                    SPIN_COOLDOWN_BASE + player.m_217043_().m_188503_(SPIN_COOLDOWN_RAND));
        }
    }

    private static void start(ServerPlayer player, int code) {
        start(player, code, false);
    }

    private static void start(ServerPlayer player, int code, boolean cosmetic) {
        ACTIVE.put(player.m_20148_(), new Action(code, player.f_19797_, cosmetic));
        MorphNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new DeepOneAnimationMessage(player.m_20148_(), code));
    }

    /** Per-tick update of a deep-one morph: air, mage bubble, swim pose,
     *  trident pickup and any in-progress action. */
    public static void tick(ServerPlayer player) {
        MorphType type = MorphManager.getType(player);
        if (!isDeepOne(type)) {
            return;
        }
        // Deep Ones breathe water — top up air while in it.
        if (player.m_20072_() && player.m_20146_() < player.m_6062_()) {
            // Air is topped up every tick while the player is in water.
            player.m_20301_(player.m_6062_());
        }
        // The Mage gets an infinite bubble while beached, removed once it is
        // back in water.
        if (type == MorphType.DEEP_ONE_MAGE) {
            tickMageBubble(player);
        }
        // Refresh dimensions whenever the swimming state (read via MorphQuery)
        // changes.
        boolean swimming = MorphQuery.isDeepOneSwimming(player);
        // put returns the previous state, which is null on a player's first tick. This forces one
        // dimension refresh on entry.
        Boolean was = WAS_SWIMMING.put(player.m_20148_(), swimming);
        // The null check must come first, since comparing with the primitive unboxes was.
        if (was == null || was != swimming) {
            player.m_6210_();
        }
        // The Knight picks the thrown weapon back up on its own when it lands
        // close by.
        if (type == MorphType.DEEP_ONE_KNIGHT) {
            tickTridentPickup(player);
        }
        Action action = ACTIVE.get(player.m_20148_());
        if (action == null) {
            return;
        }
        // Actions are timed from the player's own tick counter, while cooldowns use level game
        // time. Effect ticks are matched with ==, so each fires once, as long as this runs every
        // player tick. For example, a scratch hits at elapsed 6 and 13 of its 22.
        int elapsed = player.f_19797_ - action.startTick;
        // A cosmetic action only plays its animation and deals nothing.
        if (action.cosmetic) {
            if (elapsed >= lengthOf(action.code)) {
                ACTIVE.remove(player.m_20148_());
            }
            return;
        }
        switch (action.code) {
            case SCRATCH -> {
                if (elapsed == SCRATCH_HIT_1 || elapsed == SCRATCH_HIT_2) {
                    // Scratch swings twice in one move, so the two passes must not
                    // share the once-only set.
                    action.hitTargets.clear();
                    dealMeleeDamage(player, action, 1.0F, MELEE_KNOCKBACK);
                }
            }
            case BITE -> {
                if (elapsed == BITE_HIT) {
                    dealMeleeDamage(player, action, 1.0F, MELEE_KNOCKBACK);
                }
            }
            case THROW -> {
                // The same action code throws an ink bomb for the basic deep one
                // and the trident for the Knight.
                if (type == MorphType.DEEP_ONE && elapsed == INK_RELEASE) {
                    throwInkBomb(player);
                } else if (type == MorphType.DEEP_ONE_KNIGHT && elapsed == TRIDENT_RELEASE) {
                    throwTrident(player);
                }
            }
            case CAST -> {
                if (type == MorphType.DEEP_ONE_MAGE && elapsed == CAST_RELEASE) {
                    useMagicAttack(player);
                }
            }
            case SPIN -> {
                // A spin-bash hit every few ticks.
                if (type == MorphType.DEEP_ONE_MAGE && elapsed > 0
                        && elapsed % SPIN_HIT_INTERVAL == 0) {
                    spinBash(player);
                }
            }
            default -> {
            }
        }
        // Removal comes after the switch, so an effect on the final tick still runs. Until it is
        // removed, canAct refuses new actions, which makes each length a lockout. A bite hits at 4
        // and frees the player at 8.
        if (elapsed >= lengthOf(action.code)) {
            ACTIVE.remove(player.m_20148_());
        }
    }

    // ---- Deep-One Mage beaching / bubble cage ----

    /** Whether this player's mage bubble is currently up. */
    public static boolean isMageBubbled(UUID player) {
        return BUBBLED.contains(player);
    }

    /** Whether the player is in water. */
    public static boolean isMageSubmerged(Player player) {
        return player.isInFluidType(ForgeMod.WATER_TYPE.get());
    }

    /** A mage with its bubble up and out of water. Read via MorphQuery, valid on
     *  client and server. */
    public static boolean isMageHovering(Player player) {
        // This reads the effect and not BUBBLED, so it also works on clients.
        return MorphQuery.getType(player) == MorphType.DEEP_ONE_MAGE
                && player.m_21023_(ACEffectRegistry.BUBBLED.get())
                && !isMageSubmerged(player);
    }

    /** Keeps a beached mage's bubble effect, hover and client state in sync. */
    private static void tickMageBubble(ServerPlayer player) {
        UUID id = player.m_20148_();
        boolean bubbled = isMageBeached(player);
        MobEffect bubbleEffect = ACEffectRegistry.BUBBLED.get();
        MobEffectInstance current = player.m_21124_(bubbleEffect);
        // Keep an infinite bubble up while beached; strip it otherwise.
        if (bubbled && (current == null || !current.m_267577_())) {
            player.m_7292_(new MobEffectInstance(bubbleEffect, MAGE_BUBBLE_DURATION));
        } else if (!bubbled && current != null) {
            player.m_21195_(bubbleEffect);
        }

        // BUBBLED holds the last state sent to clients, so the bubble message goes out only on a
        // change.
        if (bubbled == BUBBLED.contains(id)) {
            // State unchanged: re-grant the hover if it was lost while bubbled.
            if (bubbled && !player.m_150110_().f_35936_) {
                grantHover(player);
            }
            return;
        }
        if (bubbled) {
            BUBBLED.add(id);
            grantHover(player);
        } else {
            BUBBLED.remove(id);
            withdrawHover(player);
        }
        MorphNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new DeepOneMageBubbleMessage(id, bubbled));
    }

    /** Players latched as beached until they are back in water. */
    private static final Set<UUID> MAGE_BEACHED = ConcurrentHashMap.newKeySet();
    private static final float BUBBLE_ON_HIT_CHANCE = 0.5F;

    private static boolean isMageBeached(ServerPlayer player) {
        UUID id = player.m_20148_();
        if (isMageSubmerged(player)) {
            MAGE_BEACHED.remove(id);   // back in water: clear the latch
            return false;
        }
        // A mage that leaves water mid-air is not beached until it lands. Once latched, jumping or
        // hovering keeps it beached until it is back in water.
        if (MAGE_BEACHED.contains(id)) {
            return true;                // stays beached until back in water
        }
        // Touching down on something solid starts the latch.
        if (!player.m_20096_() && !player.f_201939_) {
            return false;
        }
        MAGE_BEACHED.add(id);
        return true;
    }

    /**
     * Lets the bubbled mage fly, remembering that it could not before so
     * {@link #withdrawHover} can take it away again.
     */
    private static void grantHover(ServerPlayer player) {
        if (player.m_150110_().f_35936_) {
            return;
        }
        // This line is reached only when flight was off, so the stored value is always false.
        // putIfAbsent keeps the first record across repeated grants. The entry's presence marks
        // that flight was granted here.
        PREV_MAYFLY.putIfAbsent(player.m_20148_(), false);
        player.m_150110_().f_35936_ = true;
        player.m_6885_();
    }

    /** Restores the player's pre-bubble {@code mayfly} (kept for creative and
     *  spectator players) and clears the fall distance. */
    private static void withdrawHover(ServerPlayer player) {
        Boolean prev = PREV_MAYFLY.remove(player.m_20148_());
        if (prev == null) {
            return; // never granted (already withdrawn or never bubbled)
        }
        // Creative and spectator players keep their flight.
        boolean mayfly = prev || player.m_7500_() || player.m_5833_();
        player.m_150110_().f_35936_ = mayfly;
        if (!mayfly) {
            player.m_150110_().f_35935_ = false;
        }
        player.m_6885_();
        // Clear any fall built up while hovering so the drop does not hurt.
        player.f_19789_ = 0.0F;
    }

    /**
     * Damages and knocks back living entities in a frontal arc, once each per
     * pass, passing the hit on to any mount they ride.
     */
    private static void dealMeleeDamage(ServerPlayer player, Action action, float scale, double knockback) {
        float damage = (float) player.m_21133_(Attributes.f_22281_) * scale;
        // Query a generous box around the player, then clamp by reach and
        // filter by arc.
        double searchReach = player.m_20205_() + MELEE_REACH_PAD + 2.0;
        AABB box = player.m_20191_().m_82400_(searchReach);
        Vec3 facing = Vec3.m_82498_(0, player.m_146908_());

        for (LivingEntity target : MorphTargets.livingTargets(player.m_9236_(), box, null)) {
            if (target == player || !target.m_6084_() || target.m_5833_()
                    || target instanceof Player owner && (owner.m_7500_() || owner.m_5833_())
                    || action.hitTargets.contains(target.m_19879_())) {
                continue;
            }
            // Reach clamp; multipart entities are hit regardless of arc.
            double maxDist = player.m_20205_() + target.m_20205_() + MELEE_REACH_PAD;
            if (!MorphTargets.canReach(player, target, maxDist)) {
                continue;
            }
            Vec3 toTarget = new Vec3(target.m_20185_() - player.m_20185_(), 0.0, target.m_20189_() - player.m_20189_());
            // A dot product below -0.1 means the target is more than about 96 degrees off the
            // facing, so the arc is roughly 190 degrees wide. A near-zero horizontal offset has no
            // usable direction, so such a target always counts as in front.
            if (!MorphTargets.isMultipart(target)
                    && toTarget.m_82556_() > 1.0E-4
                    && facing.m_82526_(toTarget.m_82541_()) < -0.1) {
                continue;
            }
            // A refused hit gets no knockback, and the target is not added to hitTargets.
            if (!target.m_6469_(player.m_269291_().m_269075_(player), damage)) {
                continue;
            }
            action.hitTargets.add(target.m_19879_());
            target.m_147240_(knockback, player.m_20185_() - target.m_20185_(),
                    player.m_20189_() - target.m_20189_());
            target.f_19864_ = true;
            // The mount takes the rider's new velocity and the same damage, so a ridden target is
            // not held in place by its mount.
            Entity vehicle = target.m_20202_();
            if (vehicle != null) {
                vehicle.m_20256_(target.m_20184_());
                vehicle.m_6469_(player.m_269291_().m_269075_(player), damage);
            }
        }
    }

    /**
     * The basic deep one's ink bomb, led at an aimed target or thrown along
     * the look vector.
     */
    private static void throwInkBomb(ServerPlayer player) {
        Level level = player.m_9236_();
        InkBombEntity inkBomb = new InkBombEntity(level, player);
        LivingEntity target = MorphTargets.pickAimedTarget(player, AIM_RANGE);
        double dx, dy, dz;
        if (target != null) {
            Vec3 lead = target.m_20184_();
            // The lead adds one tick of the target's current velocity to its position.
            dx = target.m_20185_() + lead.f_82479_ - player.m_20185_();
            dy = target.m_20188_() + lead.f_82480_ - player.m_20188_();
            dz = target.m_20189_() + lead.f_82481_ - player.m_20189_();
        } else {
            Vec3 look = player.m_20154_().m_82490_(16.0);
            dx = look.f_82479_;
            dy = look.f_82480_;
            dz = look.f_82481_;
        }
        double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // Farther throws fly faster.
        inkBomb.m_6686_(dx, dy, dz, 0.5F + 0.2F * (float) dist, 12.0F);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12553_, SoundSource.HOSTILE, 1.0F,
                0.8F + player.m_217043_().m_188501_() * 0.4F);
        level.m_7967_(inkBomb);
        // Like the cast cooldown, the ink cooldown starts only when the bomb is actually thrown.
        arm(INK_REST, player, INK_COOLDOWN);
    }

    // ---- Deep-One Knight trident ----

    /** Which weapon a Knight wields, chosen by its gummy colour. */
    public static int weaponOf(Player player) {
        // Colour 1 gives the ortholance; any other colour gives the trident.
        return MorphManager.getGummyColor(player) == 1
                ? WEAPON_ORTHOLANCE : WEAPON_TRIDENT;
    }

    /** Whether the Knight is still holding its weapon in hand (false once thrown). */
    public static boolean isHoldingWeapon(UUID player) {
        return !THROWN_TRIDENTS.containsKey(player);
    }

    /** Throws a trident at an aimed target, or along the look vector. */
    private static void throwTrident(ServerPlayer player) {
        Level level = player.m_9236_();
        ThrownTrident trident = new ThrownTrident(level, player, new ItemStack(Items.f_42713_));
        // Not picked up normally; the weapon comes back via tickTridentPickup.
        trident.f_36705_ = AbstractArrow.Pickup.DISALLOWED;
        // Aim at a target under the crosshair if any, otherwise along the look
        // vector.
        LivingEntity target = MorphTargets.pickAimedTarget(player, AIM_RANGE);
        double dx, dy, dz;
        if (target != null) {
            dx = target.m_20185_() - player.m_20185_();
            // Height aims at a third of the target's height, measured from the trident's own spawn
            // height rather than the player's.
            dy = target.m_20227_(0.3333333333333333) - trident.m_20186_();
            dz = target.m_20189_() - player.m_20189_();
        } else {
            Vec3 look = player.m_20154_().m_82490_(16.0);
            dx = look.f_82479_;
            dy = look.f_82480_;
            dz = look.f_82481_;
        }
        double horiz = Math.sqrt(dx * dx + dz * dz);
        // The extra lift of 0.2 per horizontal block offsets the drop, e.g. 4 at 20 blocks.
        // Inaccuracy falls by 4 per step of the level value: 14 at 0, 2 at 3.
        trident.m_6686_(dx, dy + horiz * 0.2F, dz, 1.6F, 14 - level.m_46791_().m_19028_() * 4);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11821_, SoundSource.HOSTILE, 1.0F,
                1.0F / (player.m_217043_().m_188501_() * 0.4F + 0.8F));
        level.m_7967_(trident);
        // An entry in THROWN_TRIDENTS is what marks the Knight as not holding its weapon. syncTo
        // and requestAbility both read it.
        THROWN_TRIDENTS.put(player.m_20148_(), trident.m_20148_());
        broadcastWeapon(player, false);
    }

    /** Once the thrown trident is close by, it is picked back up automatically
     *  with no player input. */
    private static void tickTridentPickup(ServerPlayer player) {
        UUID tridentId = THROWN_TRIDENTS.get(player.m_20148_());
        if (tridentId == null || !(player.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        Entity entity = level.m_8791_(tridentId);
        if (!(entity instanceof ThrownTrident trident) || trident.m_213877_()) {
            // Lost (unloaded/removed) — the Knight gets the weapon back regardless.
            THROWN_TRIDENTS.remove(player.m_20148_());
            broadcastWeapon(player, true);
            return;
        }
        // Pickup happens within 2 blocks.
        if (player.m_20270_(trident) >= TRIDENT_PICKUP_RANGE) {
            return;
        }
        trident.m_142687_(Entity.RemovalReason.DISCARDED);
        THROWN_TRIDENTS.remove(player.m_20148_());
        broadcastWeapon(player, true);
        // Play a cosmetic swipe on pickup unless another action is running.
        if (!ACTIVE.containsKey(player.m_20148_())) {
            // The cosmetic swipe still occupies ACTIVE for 22 ticks, so attacks and abilities are
            // refused meanwhile.
            start(player, SCRATCH, true);
        }
    }

    private static void broadcastWeapon(ServerPlayer player, boolean holding) {
        MorphNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new DeepOneStateMessage(player.m_20148_(), holding));
    }

    // ---- Deep-One Mage spell (waves / water bolt) ----
    // useMagicAttack fires a fan of waves or a water bolt, half the time each.

    private static void useMagicAttack(ServerPlayer player) {
        Level level = player.m_9236_();
        // Aim at a target under the crosshair, else where the look ray hits.
        LivingEntity target = MorphTargets.pickAimedTarget(player, AIM_RANGE);
        // The wave count, lifespan and bolt height all derive from this aim point.
        Vec3 aimPoint = target != null ? target.m_20182_() : crosshairAimPoint(player);
        if (player.m_217043_().m_188499_()) {
            // A fan of five waves whose lifespan covers the distance to the aim point.
            int lifespan = (int) Math.floor(player.m_20182_().m_82554_(aimPoint)) + 10;
            Vec3 aimDelta = aimPoint.m_82546_(player.m_20182_());
            for (int i = -2; i <= 2; i++) {
                WaveEntity wave = new WaveEntity(level, player);
                // Waves spawn at the player's x and z but at the aim point's height.
                wave.m_6034_(player.m_20185_(), aimPoint.f_82480_, player.m_20189_());
                wave.setLifespan(lifespan);
                // The yaw is the angle to the aim point in degrees, offset by i × 10. The five
                // waves spread from -20 to +20 degrees.
                wave.m_146922_(-(float) (Mth.m_14136_(aimDelta.f_82479_, aimDelta.f_82481_) * (180F / (float) Math.PI)) + i * 10);
                level.m_7967_(wave);
            }
        } else {
            // Water bolt arcing toward the aim point.
            WaterBoltEntity bolt = new WaterBoltEntity(level, player);
            double dx = aimPoint.f_82479_ - player.m_20185_();
            // With a target, the bolt aims a third of the way up its body; otherwise it aims at
            // the aim point itself.
            double dy = (target != null ? target.m_20227_(0.3333333333333333) : aimPoint.f_82480_) - bolt.m_20186_();
            double dz = aimPoint.f_82481_ - player.m_20189_();
            double horiz = Math.sqrt(dx * dx + dz * dz);
            // Half the bolts are bubbling.
            bolt.setBubbling(player.m_217043_().m_188503_(2) == 0);
            if (target != null) {
                bolt.setArcingTowards(target.m_20148_());
            }
            // The 0.67 lift per horizontal block makes a high arc, e.g. 15 blocks adds about 10.
            bolt.m_6686_(dx, dy + horiz * 0.67F, dz, 0.6F, 30.0F);
            level.m_7967_(bolt);
        }
        // The cast cooldown is armed only at release (tick 16). If the action is dropped first, no
        // cooldown is set, and during the animation canAct already blocks a new cast.
        arm(CAST_REST, player, CAST_COOLDOWN_BASE + player.m_217043_().m_188503_(CAST_COOLDOWN_RAND));
    }

    /** Where the look ray hits a block, else AIM_RANGE along it. */
    private static Vec3 crosshairAimPoint(ServerPlayer player) {
        Vec3 eye = player.m_146892_();
        Vec3 end = eye.m_82549_(player.m_20154_().m_82490_(AIM_RANGE));
        HitResult hit = player.m_9236_().m_45547_(new ClipContext(eye, end,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        // A miss returns the full-range end, so the aim point is never farther than AIM_RANGE.
        return hit.m_6662_() == HitResult.Type.MISS ? end : hit.m_82450_();
    }

    // ---- Deep-One Mage melee bubble ----

    /**
     * On a Mage's hit, bubbles the victim half the time, unless it is in water
     * or its type resists bubbling.
     */
    public static void tryBubbleOnHit(ServerPlayer mage, LivingEntity target) {
        if (MorphManager.getType(mage) != MorphType.DEEP_ONE_MAGE
                || target == mage || !target.m_6084_() || target.m_5833_()
                || target instanceof Player owner && (owner.m_7500_() || owner.m_5833_())
                || mage.m_7307_(target)) {
            return;
        }
        if (target.m_20072_()) {
            return; // already in water — the bubble cannot take
        }
        if (target.m_6095_().m_204039_(ACTagRegistry.RESISTS_BUBBLED)
                || mage.m_217043_().m_188501_() >= BUBBLE_ON_HIT_CHANCE) {
            return; // resistant type, or the roll failed
        }
        target.m_147207_(new MobEffectInstance(ACEffectRegistry.BUBBLED.get(),
                BUBBLE_DURATION), mage);
    }

    // ---- Deep-One Mage spin bash ----
    // A ring around the player, no added height.

    private static void spinBash(ServerPlayer player) {
        // The box grows 2 blocks sideways and not at all vertically. Spin keeps no once-only set,
        // so a target left in the ring is hit on every pass, up to 11 times. Each hit deals 0.4 of
        // attack damage, e.g. 10 becomes 4.
        AABB ring = player.m_20191_().m_82377_(SPIN_RING, 0.0, SPIN_RING);
        float damage = (float) player.m_21133_(Attributes.f_22281_) * SPIN_DAMAGE_SCALE;
        for (LivingEntity target : MorphTargets.livingTargets(player.m_9236_(), ring, null)) {
            if (target == player || !target.m_6084_() || target.m_5833_()
                    || target instanceof Player owner && (owner.m_7500_() || owner.m_5833_())
                    || player.m_7307_(target)) {
                continue;
            }
            if (target.m_6469_(player.m_269291_().m_269075_(player), damage)) {
                target.m_147240_(SPIN_KNOCKBACK, player.m_20185_() - target.m_20185_(),
                        player.m_20189_() - target.m_20189_());
                target.f_19864_ = true;
            }
        }
    }

    // ---- Reputation (server-only) ----

    /** Adjusts {@code playerUUID}'s standing with the deep ones, announcing any
     *  change of reaction tier to the player. */
    public static void addReputation(Level level, UUID playerUUID, int amount) {
        // Reputation lives in world data, so client levels are ignored.
        if (level.f_46443_) {
            return;
        }
        ACWorldData worldData = ACWorldData.get(level);
        if (worldData == null) {
            return;
        }
        int prev = worldData.getDeepOneReputation(playerUUID);
        // The new total is stored even when the player is not found below. Only the announcement
        // needs them.
        DeepOneReaction newReaction = DeepOneReaction.fromReputation(amount + prev);
        worldData.setDeepOneReputation(playerUUID, amount + prev);
        if (DeepOneReaction.fromReputation(prev) != newReaction) {
            Player player = level.m_46003_(playerUUID);
            // An absent player gets no advancement or message, even though their tier changed.
            if (player == null) {
                return;
            }
            if (newReaction == DeepOneReaction.NEUTRAL) {
                ACAdvancementTriggerRegistry.DEEP_ONE_NEUTRAL.triggerForEntity(player);
            }
            if (newReaction == DeepOneReaction.HELPFUL) {
                ACAdvancementTriggerRegistry.DEEP_ONE_HELPFUL.triggerForEntity(player);
            }
            // Locale.ROOT keeps the translation key independent of the server's locale.
            player.m_5661_(Component.m_237115_("entity.alexscaves.deep_one.reaction_"
                    + newReaction.toString().toLowerCase(Locale.ROOT)), true);
        }
    }

    // ---- Tracker sync / teardown ----

    /** A newly tracking client learns the target's current weapon and bubble. */
    public static void syncTo(ServerPlayer viewer, ServerPlayer about) {
        // Only the Knight's weapon state and a raised bubble are sent. Nothing is sent for a mage
        // whose bubble is down.
        if (MorphManager.getType(about) == MorphType.DEEP_ONE_KNIGHT) {
            MorphNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> viewer),
                    new DeepOneStateMessage(about.m_20148_(), isHoldingWeapon(about.m_20148_())));
        }
        if (isMageBubbled(about.m_20148_())) {
            MorphNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> viewer),
                    new DeepOneMageBubbleMessage(about.m_20148_(), true));
        }
    }

    /** Removes a player's in-flight trident, timers and bubble state. */
    public static void clear(ServerPlayer player) {
        UUID id = player.m_20148_();
        // The entry is removed first. The trident is discarded only if it is still loaded in the
        // player's current level.
        UUID tridentId = THROWN_TRIDENTS.remove(id);
        if (tridentId != null && player.m_9236_() instanceof ServerLevel level
                && level.m_8791_(tridentId) instanceof ThrownTrident trident) {
            trident.m_142687_(Entity.RemovalReason.DISCARDED);
        }
        ACTIVE.remove(id);
        CAST_REST.remove(id);
        SPIN_REST.remove(id);
        INK_REST.remove(id);
        WAS_SWIMMING.remove(id);
        MAGE_BEACHED.remove(id);
        // Drop the bubble and the hover here too, in case tickMageBubble
        // never got to.
        player.m_21195_(ACEffectRegistry.BUBBLED.get());
        withdrawHover(player);
        if (BUBBLED.remove(id)) {
            MorphNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                    new DeepOneMageBubbleMessage(id, false));
        }
    }
}
