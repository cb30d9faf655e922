package com.talmetix.acmorph.server;

import com.github.alexmodguy.alexscaves.server.block.ACBlockRegistry;
import com.github.alexmodguy.alexscaves.server.entity.living.GummyBearEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.SweetishFishEntity;
import com.github.alexmodguy.alexscaves.server.item.ACItemRegistry;
import com.github.alexmodguy.alexscaves.server.misc.ACSoundRegistry;
import com.github.alexmodguy.alexscaves.server.potion.ACEffectRegistry;
import com.github.alexthe666.citadel.animation.AnimationHandler;
import com.talmetix.acmorph.MorphType;
import com.talmetix.acmorph.network.GummyBearStateMessage;
import com.talmetix.acmorph.network.MorphNetwork;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Gummy Bear morph abilities, run from the server tick: the maul/swipe attack,
 * the fish pounce and hold (chewing the held fish for half a heart every 15
 * ticks), potion digestion followed by a nap and backscratching out
 * jellybeans, and dancing near a playing jukebox.
 *
 * <p>Also lets wild Gummy Bears hunt players morphed as Sweetish Fish.
 *
 * <p>State codes sent with {@link GummyBearStateMessage}: 0 maul, 1 swipe,
 * 2 pounce, 3 backscratch, 4 hold (extra = held entity id or -1), 5 digestion
 * (extra = potion color or -1), 6 nap, 7 dance.
 */
public final class GummyBearAbilities {
    /** Animation lengths in ticks. */
    public static final int ATTACK_LENGTH = 25;
    public static final int POUNCE_LENGTH = 35;
    public static final int BACKSCRATCH_LENGTH = 90;
    public static final int EAT_LENGTH = 40;
    private static final int MAUL_HIT_1 = 6;
    private static final int MAUL_HIT_2 = 18;
    private static final int SWIPE_HIT_1 = 6;
    private static final int SWIPE_HIT_2 = 16;

    /** Pounce timing, in ticks since the pounce started. */
    private static final int POUNCE_HOP_TICK = 16;
    private static final int POUNCE_DRIVE_FROM = 16;
    private static final int POUNCE_DRIVE_TO = 20;
    private static final int POUNCE_CATCH_FROM = 17;
    private static final int POUNCE_CATCH_TO = 24;
    private static final double POUNCE_HOP = 0.3D;
    private static final double POUNCE_DRIVE = 0.3D;
    private static final double POUNCE_CATCH_RANGE = 1.5D;
    private static final double FISH_PICK_RANGE = 5D;
    private static final Vec3 MOUTH_OFFSET = new Vec3(0D, 0.25D, 0.5D);
    private static final int HELD_AIR = 40;
    private static final int CHEW_INTERVAL = 15;
    public static final float CHEW_DAMAGE = 0.5F;
    /** Safety leash: the hold breaks once the fish is this far away. */
    private static final double HOLD_RANGE = 10D;
    private static final int BEANS_MIN = 3;
    private static final int BEANS_RANDOM = 2;
    private static final int BEAN_INTERVAL = 15;
    private static final int BACKSCRATCH_DONE_TICK = 85;
    private static final int NAP_TICKS = 100;
    private static final int JUKEBOX_PING_GRACE = 70;
    private static final double JUKEBOX_RANGE = 15D;

    private static final class Attack {
        final boolean maul;
        final int startTick;
        final int victimId; // -1 = no lock (fallback cone)
        /**
         * Set to the elapsed tick of the last hit, so the same hit tick never deals damage twice
         * even if the attack is ticked more than once on that tick.
         */
        int lastHitTick = -1;
        Attack(boolean maul, int startTick, int victimId) {
            this.maul = maul;
            this.startTick = startTick;
            this.victimId = victimId;
        }
    }

    /** A pounce in progress and the fish it is aimed at. */
    private static final class Pounce {
        final int startTick;
        final int victimId;
        Pounce(int startTick, int victimId) {
            this.startTick = startTick;
            this.victimId = victimId;
        }
    }

    /**
     * A digested potion: the jellybeans still to be backscratched out, each
     * carrying the potion, plus the potion color for the client.
     */
    private static final class Digestion {
        final ResourceLocation potion;
        final int color;
        int beans;
        Digestion(ResourceLocation potion, int color, int beans) {
            this.potion = potion;
            this.color = color;
            this.beans = beans;
        }
    }

    private static final Map<UUID, Attack> ATTACKS = new ConcurrentHashMap<>();
    private static final Map<UUID, Pounce> POUNCES = new ConcurrentHashMap<>();
    /**
     * Maps a bear's player UUID to the held entity's numeric id, which is only meaningful within
     * its level.
     */
    private static final Map<UUID, Integer> HELD = new ConcurrentHashMap<>();
    private static final Map<UUID, Digestion> DIGESTIONS = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> BACKSCRATCHES = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> NAPS = new ConcurrentHashMap<>();
    /** jukebox-ping timers: {grace end tick, jukebox packed BlockPos} */
    private static final Map<UUID, long[]> JUKEBOXES = new ConcurrentHashMap<>();
    private static final Map<UUID, Boolean> DANCING = new ConcurrentHashMap<>();

    private GummyBearAbilities() {
    }

    public static boolean isSleeping(UUID player) { return NAPS.containsKey(player); }
    public static boolean isBackscratching(UUID player) { return BACKSCRATCHES.containsKey(player); }
    public static boolean isHolding(UUID player) { return HELD.containsKey(player); }
    /**
     * This scans every player hold, so its cost grows with the number of holding bears.
     */
    public static boolean isHeldByBear(int entityId) { return HELD.containsValue(entityId); }

    /** Crouching counts as sitting; a sitting bear uses no abilities. */
    private static boolean isSitting(ServerPlayer player) {
        return player.m_6047_();
    }

    /** Attack: the maul or the swipe (50/50), locked onto the target aimed at
     * now so the hit lands on it during the swing. */
    public static void requestAttack(ServerPlayer player) {
        UUID id = player.m_20148_();
        if (MorphManager.getType(player) != MorphType.GUMMY_BEAR
            || ATTACKS.containsKey(id)
            || POUNCES.containsKey(id)
            || HELD.containsKey(id)
            || NAPS.containsKey(id)
            || BACKSCRATCHES.containsKey(id)
            || isSitting(player)) {
            return;
        }
        boolean maul = player.m_217043_().m_188499_();
        // The lock is picked with reach counting only the bear's width. Each hit re-checks
        // distance with the victim's width added.
        LivingEntity victim = pickAimedTarget(player, attackReach(player, null), null);
        ATTACKS.put(id, new Attack(maul, player.f_19797_, victim == null ? -1 : victim.m_19879_()));
        broadcast(player, maul ? 0 : 1, 0);
    }

    /** Grab: pounce on a fish being looked at within 5 blocks; the bear drives
     * at it and catches it in its mouth. */
    public static void requestGrab(ServerPlayer player) {
        UUID id = player.m_20148_();
        if (MorphManager.getType(player) != MorphType.GUMMY_BEAR
            || NAPS.containsKey(id)
            || BACKSCRATCHES.containsKey(id)
            || isSitting(player)) {
            return;
        }
        if (HELD.containsKey(id)) {
            return;
        }
        LivingEntity prey = pickAimedTarget(player, FISH_PICK_RANGE, GummyBearAbilities::isFishPrey);
        // Only commit to a pounce when there is actually a fish in front.
        if (POUNCES.containsKey(id) || ATTACKS.containsKey(id) || prey == null) {
            return;
        }
        POUNCES.put(id, new Pounce(player.f_19797_, prey.m_19879_()));
        broadcast(player, 2, 0);
    }

    /** A fish the bear will hunt: a Sweetish Fish not already held by a player
     * bear, or a player morphed as one who is not bucketed and not already
     * held by any bear. */
    private static boolean isFishPrey(LivingEntity living) {
        if (isHeldByBear(living.m_19879_())) {
            return false;
        }
        if (living instanceof SweetishFishEntity) {
            return true;
        }
        // Players held by an NPC bear are not prey, so a player bear and an NPC bear never both
        // claim one fish.
        return living instanceof ServerPlayer target
            && MorphManager.getType(target) == MorphType.SWEETISH_FISH
            && !target.m_7500_()
            && !target.m_5833_()
            && !SweetishFishAbilities.isBucketed(target.m_20148_())
            && !isNpcHeld(target.m_20148_());
    }

    /** Digest: drink the potion in the given hand and fall into a nap; the
     * potion is later backscratched out as jellybeans. */
    public static void requestDigest(ServerPlayer player, InteractionHand hand) {
        UUID id = player.m_20148_();
        if (MorphManager.getType(player) != MorphType.GUMMY_BEAR
            || DIGESTIONS.containsKey(id)
            || NAPS.containsKey(id)
            || BACKSCRATCHES.containsKey(id)
            || HELD.containsKey(id)
            || isSitting(player)) {
            return;
        }
        ItemStack stack = player.m_21120_(hand);
        if (!isDigestiblePotion(stack)) {
            return;
        }
        Potion potion = PotionUtils.m_43579_(stack);
        int color = PotionUtils.m_43559_(potion);
        // Players with instabuild keep the potion and get no bottle.
        if (!player.m_150110_().f_35937_) {
            stack.m_41774_(1);
            // Drinking leaves an empty bottle.
            player.m_36356_(new ItemStack(Items.f_42590_));
        }
        // The key can be null. createJellybean then falls back to a plain jellybean.
        DIGESTIONS.put(id, new Digestion(
            ForgeRegistries.POTIONS.getKey(potion),
            color,
            BEANS_MIN + player.m_217043_().m_188503_(BEANS_RANDOM)));
        // The nap end is stored in level game time, not player tickCount, so it is 100 game ticks
        // from now. startBackscratch refuses while the nap is on.
        NAPS.put(id, player.m_9236_().m_46467_() + NAP_TICKS);
        // The difference of two random floats in [0,1) times 0.2 gives a pitch between 0.8 and
        // 1.2, clustered around 1.0.
        float pitch = (player.m_217043_().m_188501_() - player.m_217043_().m_188501_()) * 0.2F + 1F;
        player.m_9236_().m_6263_(
            null,
            player.m_20185_(),
            player.m_20186_(),
            player.m_20189_(),
            ACSoundRegistry.GUMMY_BEAR_EAT.get(),
            SoundSource.NEUTRAL,
            1F,
            pitch);
        // The color is sent before the nap starts, so viewers have the digestion state when the
        // nap begins.
        broadcast(player, 5, color);
        broadcast(player, 6, 1);
    }

    /** True for a potion with effects, none of them instant. */
    public static boolean isDigestiblePotion(ItemStack stack) {
        if (!stack.m_150930_(Items.f_42589_)) {
            return false;
        }
        Potion potion = PotionUtils.m_43579_(stack);
        // Any instant effect rejects the potion. A potion with no effects at all is rejected too.
        return !potion.m_43491_() && !potion.m_43488_().isEmpty();
    }

    /** Start backscratching at a scratching post; only possible while
     * digesting. Returns whether it started. */
    public static boolean startBackscratch(ServerPlayer player) {
        UUID id = player.m_20148_();
        if (MorphManager.getType(player) != MorphType.GUMMY_BEAR
            || !DIGESTIONS.containsKey(id)
            || BACKSCRATCHES.containsKey(id)
            || NAPS.containsKey(id)
            || HELD.containsKey(id)
            || POUNCES.containsKey(id)
            || isSitting(player)) {
            return false;
        }
        BACKSCRATCHES.put(id, 0);
        broadcast(player, 3, 0);
        return true;
    }

    public static boolean isScratchingPost(BlockState state) {
        return state.m_60713_(ACBlockRegistry.LICOROOT.get());
    }

    /** A jukebox ping — starts (or refreshes) the dance grace window. */
    public static void onJukeboxPing(ServerPlayer player, BlockPos jukebox) {
        // Each ping resets the window to 70 ticks from now and switches the bear to this jukebox.
        JUKEBOXES.put(
            player.m_20148_(),
            new long[] {
                player.m_9236_().m_46467_() + JUKEBOX_PING_GRACE,
                jukebox.m_121878_()});
    }

    /** The jukebox stopped — every bear that was near it stops dancing. */
    public static void onJukeboxStop(BlockPos jukebox) {
        // Removing through the values view drops the whole entry for every bear pinged by this
        // jukebox.
        JUKEBOXES.values().removeIf(entry -> entry[1] == jukebox.m_121878_());
    }

    /** Called from the server player tick — no-op unless morphed as a Gummy Bear. */
    public static void tick(ServerPlayer player) {
        if (MorphManager.getType(player) != MorphType.GUMMY_BEAR) {
            return;
        }
        UUID id = player.m_20148_();
        Attack attack = ATTACKS.get(id);
        if (attack != null) {
            tickAttack(player, attack);
            // The attack lasts 25 ticks, which covers both hit ticks of either swing (6/18 or
            // 6/16).
            if (player.f_19797_ - attack.startTick >= ATTACK_LENGTH) {
                ATTACKS.remove(id);
            }
        }
        Pounce pounce = POUNCES.get(id);
        if (pounce != null) {
            tickPounce(player, pounce);
            // The catch in tickPounce puts the fish in HELD, so the pounce ends on the same tick
            // it catches. The hold then starts ticking below on that tick too.
            if (player.f_19797_ - pounce.startTick >= POUNCE_LENGTH
                || HELD.containsKey(id)) {
                POUNCES.remove(id);
            }
        }
        if (HELD.containsKey(id)) {
            tickHold(player);
        }
        Long napEnd = NAPS.get(id);
        if (napEnd != null && player.m_9236_().m_46467_() >= napEnd) {
            NAPS.remove(id);
            broadcast(player, 6, 0);
        }
        Integer scratch = BACKSCRATCHES.get(id);
        if (scratch != null) {
            // The counter is passed by value; tickBackscratch writes the next value back.
            tickBackscratch(player, scratch);
        }
        tickDance(player);
    }

    private static void tickAttack(ServerPlayer player, Attack attack) {
        int elapsed = player.f_19797_ - attack.startTick;
        boolean hitTick = attack.maul
            ? (elapsed == MAUL_HIT_1 || elapsed == MAUL_HIT_2)
            : (elapsed == SWIPE_HIT_1 || elapsed == SWIPE_HIT_2);
        if (!hitTick || attack.lastHitTick == elapsed) {
            return;
        }
        attack.lastHitTick = elapsed;
        float damage = (float) player.m_21133_(Attributes.f_22281_);
        LivingEntity victim = attack.victimId == -1
            ? null
            : (player.m_9236_().m_6815_(attack.victimId) instanceof LivingEntity living && living.m_6084_() ? living : null);
        // Hit the locked victim if there is one, else whatever is in the aim
        // cone; if neither lands, the nearest fish in reach takes the hit.
        boolean landed = false;
        if (victim != null) {
            // Multipart targets skip the line-of-sight check.
            if ((player.m_142582_(victim) || MorphTargets.isMultipart(victim))
                && MorphTargets.distanceTo(player, victim) < attackReach(player, victim)) {
                victim.m_6469_(player.m_269291_().m_269075_(player), damage);
                landed = true;
            }
        } else {
            LivingEntity inFront = pickAimedTarget(player, attackReach(player, null), null);
            if (inFront != null && MorphTargets.distanceTo(player, inFront) < attackReach(player, inFront)) {
                inFront.m_6469_(player.m_269291_().m_269075_(player), damage);
                landed = true;
            }
        }
        // The nearest fish in reach takes the hit when a locked victim is out of reach, or when
        // nothing in the cone could be hit.
        if (!landed) {
            LivingEntity fish = nearestFishInReach(player);
            if (fish != null) {
                fish.m_6469_(player.m_269291_().m_269075_(player), damage);
            }
        }
    }

    private static LivingEntity nearestFishInReach(ServerPlayer player) {
        LivingEntity best = null;
        double bestDist = Double.MAX_VALUE;
        for (LivingEntity living : MorphTargets
            .livingTargets(player.m_9236_(), player.m_20191_().m_82400_(attackReach(player, null)), null)) {
            if (living == player || !living.m_6084_() || !isFishPrey(living)) {
                continue;
            }
            double dist = MorphTargets.distanceTo(player, living);
            if (dist < attackReach(player, living) && dist < bestDist) {
                bestDist = dist;
                best = living;
            }
        }
        return best;
    }

    /** Reach scales with both combatants' widths. */
    private static double attackReach(ServerPlayer player, LivingEntity victim) {
        // For example, a bear 1.0 wide against a victim 0.6 wide has a reach of 1.0 + 0.6 + 1 =
        // 2.6 blocks.
        return player.m_20205_() + (victim == null ? 0F : victim.m_20205_()) + 1D;
    }

    /** Pounce: hop, drive toward the fish, and catch it once close enough. */
    private static void tickPounce(ServerPlayer player, Pounce pounce) {
        int elapsed = player.f_19797_ - pounce.startTick;
        LivingEntity prey = player.m_9236_().m_6815_(pounce.victimId) instanceof LivingEntity living
            && living.m_6084_() && isFishPrey(living)
            ? living : null;
        if (elapsed == POUNCE_HOP_TICK) {
            player.m_20256_(player.m_20184_().m_82520_(0D, POUNCE_HOP, 0D));
            player.f_19864_ = true;
        }
        if (prey == null) {
            return;
        }
        if (elapsed >= POUNCE_DRIVE_FROM && elapsed <= POUNCE_DRIVE_TO) {
            Vec3 delta = prey.m_20182_().m_82546_(player.m_20182_());
            // The drive vector is only normalized beyond one block. Closer in, the push shrinks
            // with distance so the bear does not overshoot. At 3 blocks the push is 0.3 per tick;
            // at 0.5 blocks it is 0.15.
            if (delta.m_82553_() > 1D) {
                delta = delta.m_82541_();
            }
            player.m_20256_(player.m_20184_().m_82549_(delta.m_82490_(POUNCE_DRIVE)));
            player.f_19864_ = true;
        }
        if (elapsed >= POUNCE_CATCH_FROM && elapsed <= POUNCE_CATCH_TO
            && MorphTargets.distanceTo(player, prey) < POUNCE_CATCH_RANGE) {
            HELD.put(player.m_20148_(), prey.m_19879_());
            broadcast(player, 4, prey.m_19879_());
        }
    }

    /**
     * Keeps the held fish at the bear's mouth with its air topped up, and
     * chews it every {@link #CHEW_INTERVAL} ticks. The hold ends if the fish
     * dies, changes level, gets too far away, or is a creative/spectator
     * player.
     */
    private static void tickHold(ServerPlayer player) {
        UUID id = player.m_20148_();
        Integer heldId = HELD.get(id);
        Entity held = heldId == null ? null : player.m_9236_().m_6815_(heldId);
        // Any of these ends the hold and broadcasts the release.
        if (!(held instanceof LivingEntity fish)
            || !fish.m_6084_()
            || fish.m_9236_() != player.m_9236_()
            || fish.m_20270_(player) >= HOLD_RANGE
            || (fish instanceof Player fishPlayer && (fishPlayer.m_7500_() || fishPlayer.m_5833_()))) {
            release(player);
            return;
        }
        // Rotating by the negative body yaw in radians turns MOUTH_OFFSET into a point 0.5 blocks
        // ahead of the body's facing and 0.25 above the eyes.
        Vec3 mouth = player.m_146892_().m_82549_(MOUTH_OFFSET.m_82524_(-player.f_20883_ * Mth.f_144851_));
        if (fish instanceof ServerPlayer fishPlayer) {
            // Players are teleported to the mouth; mobs are pulled there.
            fishPlayer.f_19789_ = 0F;
            fishPlayer.m_6021_(mouth.f_82479_, mouth.f_82480_, mouth.f_82481_);
            SweetishFishAbilities.pinHeldAir(fishPlayer, HELD_AIR);
        } else {
            // The velocity is the whole gap to the mouth, so the mob is pulled there in one
            // movement step rather than eased in.
            fish.m_20256_(mouth.m_82546_(fish.m_20182_()));
            fish.f_19789_ = 0F;
            fish.m_146922_(0F);
            fish.m_5618_(0F);
            fish.m_5616_(0F);
            fish.m_146926_(0F);
            fish.m_20301_(HELD_AIR);
        }
        // Chews fall on tickCount multiples of 15, so the first chew comes 0 to 14 ticks after the
        // catch. Resetting invulnerableTime lets the 0.5-health chew land despite the hurt
        // cooldown from earlier damage.
        if (player.f_19797_ % CHEW_INTERVAL == 0) {
            fish.f_19802_ = 0;
            fish.m_6469_(player.m_269291_().m_269075_(player), CHEW_DAMAGE);
        }
    }

    private static void release(ServerPlayer player) {
        // Viewers are only told when something was actually held, so repeated releases send
        // nothing.
        if (HELD.remove(player.m_20148_()) != null) {
            broadcast(player, 4, -1);
        }
    }

    /**
     * Backscratching drops one jellybean carrying the digested potion every
     * {@link #BEAN_INTERVAL} ticks until the beans run out or the scratch
     * nears its end.
     */
    private static void tickBackscratch(ServerPlayer player, int elapsed) {
        UUID id = player.m_20148_();
        Digestion digestion = DIGESTIONS.get(id);
        // There is no bean at counter 0. Beans fall at counters 15, 30, 45 and, with four beans,
        // 60. The bean count is always 3 or 4, so the last bean falls at 45 or 60.
        if (elapsed > 0
            && elapsed % BEAN_INTERVAL == 0
            && digestion != null
            && digestion.beans > 0) {
            ItemStack bean = createJellybean(digestion);
            player.m_5552_(bean, 1F + player.m_217043_().m_188501_());
            digestion.beans--;
        }
        if (digestion != null
            && (digestion.beans <= 0 || elapsed > BACKSCRATCH_DONE_TICK)) {
            DIGESTIONS.remove(id);
            broadcast(player, 5, -1);
        }
        // The counter runs from 0 to 89, so the scratch lasts 90 ticks (BACKSCRATCH_LENGTH) and
        // then ends.
        if (elapsed + 1 >= BACKSCRATCH_LENGTH) {
            BACKSCRATCHES.remove(id);
        } else {
            BACKSCRATCHES.put(id, elapsed + 1);
        }
    }

    private static ItemStack createJellybean(Digestion digestion) {
        Potion potion = digestion.potion == null ? null : ForgeRegistries.POTIONS.getValue(digestion.potion);
        return potion == null
            ? new ItemStack(ACItemRegistry.JELLY_BEAN.get())
            : ACEffectRegistry.createJellybean(potion);
    }

    /**
     * The bear dances while a jukebox it was pinged by is still in its grace
     * window and in range, and it is standing still, awake and not
     * backscratching. Changes are broadcast to viewers.
     */
    private static void tickDance(ServerPlayer player) {
        UUID id = player.m_20148_();
        long[] jukebox = JUKEBOXES.get(id);
        boolean shouldDance = false;
        if (jukebox != null) {
            // Strict greater-than keeps the dance going through the grace end tick itself.
            if (player.m_9236_().m_46467_() > jukebox[0]) {
                JUKEBOXES.remove(id);
            } else {
                BlockPos pos = BlockPos.m_122022_(jukebox[1]);
                // "Still" means horizontal speed squared under 0.003, which is about 0.055 blocks
                // per tick, and not sprinting.
                boolean still = player.m_20184_().m_165925_() < 0.003D
                    && !player.m_20142_();
                shouldDance = still
                    && !NAPS.containsKey(id)
                    && !BACKSCRATCHES.containsKey(id)
                    && pos.m_203195_(player.m_20182_(), JUKEBOX_RANGE);
            }
        }
        boolean dancing = DANCING.getOrDefault(id, false);
        // The dance state is broadcast only when it changes.
        if (shouldDance != dancing) {
            DANCING.put(id, shouldDance);
            broadcast(player, 7, shouldDance ? 1 : 0);
        }
    }

    // region NPC bears hunting fish players

    /** The hunting NPC bear + its hold, keyed by fish. */
    private static final class NpcHunt {
        final GummyBearEntity bear;
        int pounceStart = -1;
        boolean holding;
        NpcHunt(GummyBearEntity bear) {
            this.bear = bear;
        }
    }

    private static final double NPC_HUNT_RANGE = 20D;
    private static final int NPC_SCAN_INTERVAL = 20;
    private static final double NPC_HUNT_SPEED = 1D;

    /**
     * Keyed by the hunted fish player's UUID, not by the bear.
     */
    private static final Map<UUID, NpcHunt> NPC_HUNTS = new ConcurrentHashMap<>();
    /** Fish being chewed by an NPC bear right now. */
    private static final Set<UUID> NPC_CHEWING = ConcurrentHashMap.newKeySet();

    /** True while a real NPC bear's chew is dealing damage to this fish. */
    public static boolean isNpcChew(UUID fish) {
        return NPC_CHEWING.contains(fish);
    }

    /** True while a real NPC bear holds this fish. */
    public static boolean isNpcHeld(UUID fish) {
        NpcHunt hunt = NPC_HUNTS.get(fish);
        return hunt != null && hunt.holding;
    }

    /**
     * A fish player that is not bucketed and not held gets hunted by a nearby
     * adult Gummy Bear of its morph's color: the bear walks in, pounces,
     * holds the fish at its mouth and chews it with a mob-attack damage
     * source.
     */
    public static void tickNpcBearHunt(ServerPlayer fish) {
        UUID id = fish.m_20148_();
        NpcHunt hunt = NPC_HUNTS.get(id);
        boolean preyValid = fish.m_6084_()
            && !fish.m_7500_()
            && !fish.m_5833_()
            && !SweetishFishAbilities.isBucketed(id)
            && !isHeldByBear(fish.m_19879_());
        if (hunt == null) {
            // Each fish scans for a hunter only once every 20 of its own ticks.
            if (!preyValid || fish.f_19797_ % NPC_SCAN_INTERVAL != 0) {
                return;
            }
            GummyBearEntity bear = findHuntingBear(fish);
            if (bear != null) {
                NPC_HUNTS.put(id, new NpcHunt(bear));
            }
            return;
        }
        GummyBearEntity bear = hunt.bear;
        boolean bearValid = bear != null && bear.m_6084_() && bear.m_9236_() == fish.m_9236_();
        if (hunt.holding) {
            if (!bearValid
                || !preyValid
                || bear.getHeldMobId() != fish.m_19879_()
                || fish.m_20270_(bear) >= HOLD_RANGE) {
                endNpcHunt(fish);
                return;
            }
            Vec3 mouth = bear.m_146892_().m_82549_(MOUTH_OFFSET.m_82524_(-bear.f_20883_ * Mth.f_144851_));
            fish.f_19789_ = 0F;
            fish.m_6021_(mouth.f_82479_, mouth.f_82480_, mouth.f_82481_);
            SweetishFishAbilities.pinHeldAir(fish, HELD_AIR);
            // Clearing the cooldown every held tick lets each chew land regardless of other recent
            // damage.
            fish.f_19802_ = 0;
            if (bear.f_19797_ % CHEW_INTERVAL == 0) {
                // The flag is set only for the duration of this hurt call. isNpcChew is therefore
                // true only while this chew's damage is being handled, and the finally block
                // clears it even if hurt throws.
                NPC_CHEWING.add(id);
                try {
                    fish.m_6469_(fish.m_269291_().m_269333_(bear), CHEW_DAMAGE);
                } finally {
                    NPC_CHEWING.remove(id);
                }
            }
            // Stopping the path every held tick keeps the bear from walking off with the fish.
            bear.m_21573_().m_26573_();
            return;
        }
        // Pre-grab: walk in, pounce, grab.
        if (!bearValid
            || !preyValid
            || bear.getHeldMobId() != -1
            || bear.isBearSleeping()
            || fish.m_20270_(bear) > NPC_HUNT_RANGE * 1.5D) {
            NPC_HUNTS.remove(id);
            return;
        }
        bear.m_21563_().m_24960_(fish, 30F, 30F);
        if (hunt.pounceStart >= 0) {
            int elapsed = bear.f_19797_ - hunt.pounceStart;
            if (elapsed == POUNCE_HOP_TICK) {
                bear.m_20256_(bear.m_20184_().m_82520_(0D, POUNCE_HOP, 0D));
            }
            if (elapsed >= POUNCE_DRIVE_FROM && elapsed <= POUNCE_DRIVE_TO) {
                Vec3 delta = fish.m_20182_().m_82546_(bear.m_20182_());
                if (delta.m_82553_() > 1D) {
                    delta = delta.m_82541_();
                }
                bear.m_20256_(bear.m_20184_().m_82549_(delta.m_82490_(POUNCE_DRIVE)));
            }
            if (elapsed >= POUNCE_CATCH_FROM && elapsed <= POUNCE_CATCH_TO
                && fish.m_20270_(bear) < POUNCE_CATCH_RANGE) {
                bear.setHeldMobId(fish.m_19879_());
                hunt.holding = true;
                // Resetting pounceStart makes the next non-holding tick walk in again instead of
                // resuming the pounce.
                hunt.pounceStart = -1;
                broadcastNpcHold(fish, bear, true);
                return;
            }
            // A pounce that missed returns to walking in after 35 ticks.
            if (elapsed >= POUNCE_LENGTH) {
                hunt.pounceStart = -1;
            }
            return;
        }
        // A pounce starts only within 5 blocks, on the ground and with line of sight.
        if (fish.m_20270_(bear) < FISH_PICK_RANGE
            && bear.m_20096_()
            && bear.m_142582_(fish)) {
            hunt.pounceStart = bear.f_19797_;
            AnimationHandler.INSTANCE.sendAnimationMessage(bear, GummyBearEntity.ANIMATION_FISH);
        } else if (bear.f_19797_ % 10 == 0 || bear.m_21573_().m_26571_()) {
            // Re-path periodically, or once the path has ended, so the bear
            // keeps homing onto the moving fish.
            bear.m_21573_().m_5624_(fish, NPC_HUNT_SPEED);
        }
    }

    /** The nearest living, adult, awake, unoccupied Gummy Bear of the fish's
     * morph color within hunting range that is not already hunting. */
    private static GummyBearEntity findHuntingBear(ServerPlayer fish) {
        int color = MorphManager.getGummyColor(fish);
        if (color < 0) {
            return null;
        }
        GummyBearEntity best = null;
        // Starting at 20 squared keeps only bears strictly inside a 20-block sphere. The search
        // box itself is a cube.
        double bestDistSqr = NPC_HUNT_RANGE * NPC_HUNT_RANGE;
        for (GummyBearEntity bear : fish.m_9236_()
            .m_45976_(GummyBearEntity.class, fish.m_20191_().m_82400_(NPC_HUNT_RANGE))) {
            if (!bear.m_6084_()
                || bear.m_6162_()
                || bear.isBearSleeping()
                || bear.getHeldMobId() != -1
                || bear.getGummyColor().ordinal() != color
                || isNpcHunter(bear)) {
                // A bear already hunting another fish is skipped, so each bear hunts at most one
                // fish. The check is a linear scan of all hunts.
                continue;
            }
            double distSqr = bear.m_20280_(fish);
            if (distSqr < bestDistSqr) {
                bestDistSqr = distSqr;
                best = bear;
            }
        }
        return best;
    }

    private static boolean isNpcHunter(GummyBearEntity bear) {
        for (NpcHunt hunt : NPC_HUNTS.values()) {
            if (hunt.bear == bear) {
                return true;
            }
        }
        return false;
    }

    /** Tells the fish's viewers (and the fish) that the NPC bear holds or
     * released it. */
    private static void broadcastNpcHold(ServerPlayer fish, GummyBearEntity bear, boolean held) {
        MorphNetwork.CHANNEL.send(
            PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> fish),
            new GummyBearStateMessage(
                bear.m_20148_(),
                4,
                held ? fish.m_19879_() : -1));
    }

    private static void endNpcHunt(ServerPlayer fish) {
        NpcHunt hunt = NPC_HUNTS.remove(fish.m_20148_());
        // Only a hunt that reached the hold needs the bear's held id cleared and a release
        // broadcast.
        if (hunt == null || !hunt.holding || hunt.bear == null) {
            return;
        }
        // The held id is cleared only if it still names this fish.
        if (hunt.bear.m_6084_() && hunt.bear.getHeldMobId() == fish.m_19879_()) {
            hunt.bear.setHeldMobId(-1);
        }
        broadcastNpcHold(fish, hunt.bear, false);
    }

    /** Sends a live NPC hold to one viewer. */
    public static void syncNpcHoldTo(ServerPlayer viewer, ServerPlayer about) {
        NpcHunt hunt = NPC_HUNTS.get(about.m_20148_());
        if (hunt != null && hunt.holding && hunt.bear != null) {
            MorphNetwork.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> viewer),
                new GummyBearStateMessage(
                    hunt.bear.m_20148_(),
                    4,
                    about.m_19879_()));
        }
    }

    /** Ends the fish's hunt, releasing it if held. */
    public static void clearNpcBearHunt(ServerPlayer fish) {
        endNpcHunt(fish);
    }

    /**
     * This variant never broadcasts. It only clears the bear's held id for a live holding hunt.
     */
    public static void clearNpcBearHunt(UUID fish) {
        NpcHunt hunt = NPC_HUNTS.remove(fish);
        if (hunt != null && hunt.holding && hunt.bear != null && hunt.bear.m_6084_()) {
            hunt.bear.setHeldMobId(-1);
        }
    }

    // endregion

    private static void broadcast(ServerPlayer player, int code, int extra) {
        MorphNetwork.CHANNEL.send(
            PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
            new GummyBearStateMessage(player.m_20148_(), code, extra));
    }

    /** Replicate current state (hold, digestion, nap, dance) to one joiner. */
    public static void syncTo(ServerPlayer viewer, ServerPlayer about) {
        UUID id = about.m_20148_();
        Integer held = HELD.get(id);
        Digestion digestion = DIGESTIONS.get(id);
        List<GummyBearStateMessage> updates = new ArrayList<>();
        if (held != null) {
            updates.add(new GummyBearStateMessage(id, 4, held));
        }
        if (digestion != null) {
            updates.add(new GummyBearStateMessage(id, 5, digestion.color));
        }
        if (NAPS.containsKey(id)) {
            updates.add(new GummyBearStateMessage(id, 6, 1));
        }
        if (DANCING.getOrDefault(id, false)) {
            updates.add(new GummyBearStateMessage(id, 7, 1));
        }
        for (GummyBearStateMessage update : updates) {
            MorphNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> viewer), update);
        }
    }

    /**
     * The visible living entity within range closest to the look direction
     * (inside a forward cone), with no hostility check. Used for the grab and
     * the attack's aim.
     */
    private static LivingEntity pickAimedTarget(ServerPlayer player, double range, Predicate<LivingEntity> filter) {
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20154_();
        LivingEntity best = null;
        // Only targets with dot > 0.8 between the look vector and the direction to them count,
        // which is a cone of about 37 degrees either side of the aim. The best dot wins, not the
        // nearest target.
        double bestDot = 0.8D;
        for (LivingEntity living : MorphTargets
            .livingTargets(player.m_9236_(), player.m_20191_().m_82400_(range), null)) {
            if (living == player || !living.m_6084_() || living.m_5833_()) {
                continue;
            }
            if (living instanceof Player target && (target.m_7500_() || target.m_5833_())) {
                continue;
            }
            // The search box is a cube inflated by range, and this trims it to the real distance.
            if (MorphTargets.distanceTo(player, living) > range || (filter != null && !filter.test(living))) {
                continue;
            }
            if (!player.m_142582_(living) && !MorphTargets.isMultipart(living)) {
                continue;
            }
            // The direction is taken from the eye to the target's box center.
            Vec3 toTarget = living.m_20191_().m_82399_().m_82546_(eye).m_82541_();
            double dot = look.m_82526_(toTarget);
            if (dot > bestDot) {
                bestDot = dot;
                best = living;
            }
        }
        return best;
    }

    /** Drop a player's state, releasing any held fish and ending a
     * nap/digestion/dance for viewers. */
    public static void clear(ServerPlayer player) {
        UUID id = player.m_20148_();
        // This must run before clear(id). release broadcasts the drop only if HELD still has an
        // entry, and clear(id) removes entries without telling anyone.
        release(player);
        if (NAPS.remove(id) != null) {
            broadcast(player, 6, 0);
        }
        if (DIGESTIONS.remove(id) != null) {
            broadcast(player, 5, -1);
        }
        // Boolean.TRUE.equals treats a missing entry as not dancing.
        if (Boolean.TRUE.equals(DANCING.remove(id))) {
            broadcast(player, 7, 0);
        }
        clear(id);
    }

    /**
     * This removes every state without broadcasting, so viewers keep whatever they were last sent.
     */
    public static void clear(UUID player) {
        ATTACKS.remove(player);
        POUNCES.remove(player);
        HELD.remove(player);
        DIGESTIONS.remove(player);
        BACKSCRATCHES.remove(player);
        NAPS.remove(player);
        JUKEBOXES.remove(player);
        DANCING.remove(player);
    }
}
