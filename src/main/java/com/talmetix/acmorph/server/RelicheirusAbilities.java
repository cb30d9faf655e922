/*
 * Runs the server side of the Relicheirus morph for players, plus a separate path in which wild
 * Relicheirus mobs hunt players morphed as trilocaris. Each request method starts an animation
 * only when the player is morphed as a Relicheirus and idle. tick then advances that animation and
 * applies its timed effects: a forward slash, a trilocaris held in the beak and bitten, repeated
 * branch nibbling, or a tree cut loose into a falling-tree entity. Each animation start, and each
 * change of the held mob, is sent to tracking clients as a state message. Player state and NPC
 * hunts sit in two concurrent maps keyed by UUID: the first by the player, the second by the
 * hunted prey.
 */
package com.talmetix.acmorph.server;

import com.github.alexmodguy.alexscaves.server.entity.ACEntityRegistry;
import com.github.alexmodguy.alexscaves.server.entity.item.FallingTreeBlockEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.RelicheirusEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.TrilocarisEntity;
import com.github.alexmodguy.alexscaves.server.entity.util.MovingBlockData;
import com.github.alexmodguy.alexscaves.server.misc.ACSoundRegistry;
import com.github.alexmodguy.alexscaves.server.misc.ACTagRegistry;
import com.github.alexthe666.citadel.animation.IAnimatedEntity;
import com.talmetix.acmorph.MorphQuery;
import com.talmetix.acmorph.MorphType;
import com.talmetix.acmorph.network.MorphNetwork;
import com.talmetix.acmorph.network.RelicheirusStateMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

/**
 * Holds no instance state; everything lives in the two static maps, so callers refer to players by
 * UUID.
 */
public final class RelicheirusAbilities {

    /**
     * Animation ids are sent to clients as the pulse value in the state message; zero means no
     * animation, and the plain resync of the held mob also sends it.
     */
    public static final int ANIM_NONE = 0;
    public static final int ANIM_SPEAK_1 = 1;
    public static final int ANIM_SPEAK_2 = 2;
    public static final int ANIM_EAT_TREE = 3;
    public static final int ANIM_EAT_TRILOCARIS = 4;
    public static final int ANIM_PUSH_TREE = 5;
    public static final int ANIM_SCRATCH_1 = 6;
    public static final int ANIM_SCRATCH_2 = 7;
    public static final int ANIM_SHAKE = 8;
    public static final int ANIM_MELEE_SLASH_1 = 9;
    public static final int ANIM_MELEE_SLASH_2 = 10;

    /**
     * Lengths in server ticks. An animation ends on the tick its counter reaches the length, and
     * that tick's effects still run first, so SPEAK_1 has effect ticks 1 to 13.
     */
    private static final int SPEAK_1_TIME = 13;
    private static final int SPEAK_2_TIME = 20;
    private static final int EAT_TREE_TIME = 40;
    private static final int EAT_TRILOCARIS_TIME = 50;
    private static final int PUSH_TREE_TIME = 60;
    private static final int SCRATCH_1_TIME = 60;
    private static final int SCRATCH_2_TIME = 40;
    private static final int SHAKE_TIME = 30;
    private static final int MELEE_TIME = 20;

    /**
     * Inclusive ticks in which a slash may land, so ticks 8, 9 and 10 give up to three attempts.
     * The first attempt that damages anything closes the window for the rest of that slash.
     */
    private static final int SLASH_WINDOW_START = 8;
    private static final int SLASH_WINDOW_END = 10;

    /**
     * The hit area is centred 4 blocks ahead of the player and 2 blocks up. A box reaching 6
     * blocks each way around that centre gathers candidates, and SLASH_RADIUS then trims them to a
     * 6-block sphere.
     */
    private static final double SLASH_RANGE_PAD = 6.0D;
    private static final float SLASH_RADIUS = 6.0F;
    private static final double SLASH_FORWARD = 4.0D;
    private static final double SLASH_HEIGHT = 2.0D;
    private static final double MELEE_START_PAD = 1.0D;
    private static final double SLASH_KNOCKBACK = 0.5D;

    /**
     * The prey is pinned to the beak from tick 20 of the 50-tick meal. A 20-point bite is
     * attempted on each tick from 45 to 50 while the prey lives. Pinning stops once the prey is
     * more than 10 blocks away.
     */
    private static final int TRILOCARIS_HOLD_FROM = 20;
    private static final int TRILOCARIS_BITE_TICK = 45;
    private static final float TRILOCARIS_BITE_DAMAGE = 20.0F;
    private static final float TRILOCARIS_HOLD_RANGE = 10.0F;
    private static final double TRILOCARIS_SNATCH_REACH = 8.0D;

    /**
     * The tree is cut loose on tick 35 of the 60-tick push, taking at most 300 connected log and
     * leaf blocks.
     */
    private static final int PUSH_TREE_FRAME = 35;
    private static final int MAXIMUM_BLOCKS_PUSHED = 300;
    private static final int MAX_TREE_SPREAD = 12;
    private static final double PUSH_TREE_REACH = 6.0D;

    /**
     * Nibbles fire on ticks 8, 16 and 24: multiples of 8 that are no later than tick 30, within
     * the 40-tick animation.
     */
    private static final int NIBBLE_INTERVAL = 8;
    private static final int NIBBLE_END_TICK = 30;
    private static final double NIBBLE_REACH = 6.0D;

    /**
     * On each tick that the player stands still and has no animation, there is a 1-in-200 chance
     * of starting an idle fidget.
     */
    private static final int IDLE_CHANCE = 200;
    private static final double IDLE_STILL_SPEED = 0.05D;

    /**
     * Restores 2 health whenever the player's tick count is a multiple of 100, but only if health
     * is below the maximum.
     */
    private static final int HEAL_INTERVAL = 100;
    private static final float HEAL_AMOUNT = 2.0F;

    /**
     * Per-player progress. heldMobId is the entity id in the beak, or -1, and it outlives the meal
     * animation. treeTarget and nibbleTarget are set before the animation starts and cleared when
     * it ends.
     */
    private static final class State {
        int anim = ANIM_NONE;
        int animTicks;
        boolean hitThisAnim;
        int heldMobId = -1;
        @Nullable
        BlockPos treeTarget;
        boolean toppled;
        @Nullable
        BlockPos nibbleTarget;
        /**
         * Starts at a value no entity id check uses, so the first tick always differs from -1 and
         * sends one state message.
         */
        int syncedHeldMobId = Integer.MIN_VALUE;
    }

    /**
     * Entries are created lazily by state() and removed only by clear, so they survive morph
     * changes until then.
     */
    private static final Map<UUID, State> STATES = new ConcurrentHashMap<>();

    private RelicheirusAbilities() {}

    private static State state(ServerPlayer player) {
        return STATES.computeIfAbsent(player.m_20148_(), id -> new State());
    }

    /**
     * True only during the trilocaris meal; a player with no entry reports false.
     */
    public static boolean isRooted(UUID player) {
        State state = STATES.get(player);
        return state != null && state.anim == ANIM_EAT_TRILOCARIS;
    }

    public static boolean isPushingTree(UUID player) {
        State state = STATES.get(player);
        return state != null && state.anim == ANIM_PUSH_TREE;
    }

    /**
     * Returns -1 both when nothing is held and when the player has no entry.
     */
    public static int heldMobId(UUID player) {
        State state = STATES.get(player);
        return state == null ? -1 : state.heldMobId;
    }

    /**
     * Picks one of the two speak clips at random; the idle sound itself plays on tick 1 inside
     * tickAnim.
     */
    public static void tryAmbientSpeak(ServerPlayer player) {
        if (MorphManager.getType(player) != MorphType.RELICHEIRUS) {
            return;
        }
        State state = state(player);
        if (state.anim != ANIM_NONE) {
            return;
        }
        startAnim(player, state, player.m_217043_().m_188499_() ? ANIM_SPEAK_2 : ANIM_SPEAK_1);
    }

    /**
     * No damage is dealt here; tickAnim applies it during the slash window.
     */
    public static void requestAttack(ServerPlayer player) {
        if (MorphManager.getType(player) != MorphType.RELICHEIRUS) {
            return;
        }
        State state = state(player);
        if (state.anim != ANIM_NONE) {
            return;
        }
        startAnim(player, state, player.m_217043_().m_188499_() ? ANIM_MELEE_SLASH_1 : ANIM_MELEE_SLASH_2);
    }

    public static void requestSnatch(ServerPlayer player) {
        if (MorphManager.getType(player) != MorphType.RELICHEIRUS) {
            return;
        }
        State state = state(player);
        if (state.anim != ANIM_NONE) {
            return;
        }

        // Aim reach is the player's width plus 1 plus 4; a width of 2 gives 7. The aimed target
        // must still be within 8 blocks to be used directly.
        double reach = player.m_20205_() + MELEE_START_PAD + SLASH_FORWARD;
        LivingEntity target = MorphTargets.pickAimedTarget(player, reach);
        // Prefer the aimed trilocaris, otherwise fall back to the nearest visible one.
        LivingEntity shrimp = target != null && isTrilocaris(target)
                && target.m_6084_() && player.m_20270_(target) <= TRILOCARIS_SNATCH_REACH
                ? target
                : findReachableTrilocaris(player);
        if (shrimp == null) {
            return;
        }

        // Lets go of any mob already held, restoring its gravity, before its id is overwritten.
        releaseBeak(player, state);
        state.heldMobId = shrimp.m_19879_();
        startAnim(player, state, ANIM_EAT_TRILOCARIS);
    }

    /**
     * Players morphed as trilocaris count as prey too, alongside real trilocaris entities.
     */
    private static boolean isTrilocaris(Entity entity) {
        return entity instanceof TrilocarisEntity
                || (entity instanceof Player worn && MorphManager.getType(worn) == MorphType.TRILOCARIS);
    }

    /**
     * Returns the nearest live trilocaris the player can see within 8 blocks. The box is grown by
     * 8 and then cut to squared distance 64. Because the check is dist >= bestDist, the first
     * candidate found wins a tie.
     */
    @Nullable
    private static LivingEntity findReachableTrilocaris(ServerPlayer player) {
        LivingEntity best = null;
        double bestDist = Double.MAX_VALUE;
        List<LivingEntity> shrimps = player.m_9236_().m_6443_(LivingEntity.class,
                player.m_20191_().m_82400_(TRILOCARIS_SNATCH_REACH), RelicheirusAbilities::isTrilocaris);
        for (LivingEntity shrimp : shrimps) {
            double dist = player.m_20280_(shrimp);
            if (shrimp == player || !shrimp.m_6084_() || dist >= bestDist
                    || dist > TRILOCARIS_SNATCH_REACH * TRILOCARIS_SNATCH_REACH
                    || !player.m_142582_(shrimp)) {
                continue;
            }
            bestDist = dist;
            best = shrimp;
        }
        return best;
    }

    /**
     * The 200-tick cooldown is spent only after a trunk is found, so a failed search costs
     * nothing.
     */
    public static void requestPushTree(ServerPlayer player) {
        if (MorphManager.getType(player) != MorphType.RELICHEIRUS) {
            return;
        }
        State state = state(player);
        if (state.anim != ANIM_NONE) {
            return;
        }
        BlockPos trunk = findTreeTarget(player);
        if (trunk == null) {
            return;
        }
        if (!MorphCooldowns.tryUse(player, "relicheirus_push_tree", 200)) {
            return;
        }
        state.treeTarget = trunk;
        state.toppled = false;
        startAnim(player, state, ANIM_PUSH_TREE);
    }

    public static void requestNibble(ServerPlayer player) {
        if (MorphManager.getType(player) != MorphType.RELICHEIRUS) {
            return;
        }
        State state = state(player);
        if (state.anim != ANIM_NONE) {
            return;
        }
        BlockPos branch = findNibbleTarget(player);
        if (branch == null) {
            return;
        }
        // As with tree pushing, the 120-tick cooldown is taken only once a branch block has been
        // found.
        if (!MorphCooldowns.tryUse(player, "relicheirus_nibble", 120)) {
            return;
        }
        state.nibbleTarget = branch;
        startAnim(player, state, ANIM_EAT_TREE);
    }

    /**
     * Scans a 13-block cube around the eye block (radius 6, 2197 positions) and keeps the pushable
     * trunk closest to the eyes, within 6 blocks, which is squared distance 36.
     */
    @Nullable
    private static BlockPos findTreeTarget(ServerPlayer player) {
        BlockPos eyes = BlockPos.m_274446_(player.m_146892_());
        int radius = Mth.m_14165_(PUSH_TREE_REACH);
        BlockPos best = null;
        double bestDist = Double.MAX_VALUE;
        for (BlockPos pos : BlockPos.m_121940_(eyes.m_7918_(-radius, -radius, -radius),
                eyes.m_7918_(radius, radius, radius))) {
            if (!isPushableTrunk(player.m_9236_(), pos)) {
                continue;
            }
            double dist = pos.m_203193_(player.m_146892_());
            if (dist >= bestDist || dist > PUSH_TREE_REACH * PUSH_TREE_REACH) {
                continue;
            }
            bestDist = dist;
            // Stores an immutable copy, since the iterated position object is reused between
            // steps.
            best = pos.m_7949_();
        }
        return best;
    }

    // A trunk counts only if the log column above it ends in knockable leaves.
    private static boolean isPushableTrunk(LevelReader level, BlockPos pos) {
        // Any log in the column qualifies, not just the lowest one, so the closest log of a trunk
        // is chosen and later becomes the origin of the falling tree.
        if (!level.m_8055_(pos).m_204336_(ACTagRegistry.RELICHEIRUS_KNOCKABLE_LOGS)) {
            return false;
        }
        BlockPos treeTop = pos;
        // Climbs until the first non-log block or the world's height limit; the block reached must
        // carry the knockable-leaves tag.
        while (level.m_8055_(treeTop).m_204336_(ACTagRegistry.RELICHEIRUS_KNOCKABLE_LOGS)
                && treeTop.m_123342_() < level.m_151558_()) {
            treeTop = treeTop.m_7494_();
        }
        return level.m_8055_(treeTop).m_204336_(ACTagRegistry.RELICHEIRUS_KNOCKABLE_LEAVES);
    }

    /**
     * Uses the same cube scan and closest-pick as findTreeTarget, but matches blocks tagged as
     * nibble-able within 6 blocks of the eyes.
     */
    @Nullable
    private static BlockPos findNibbleTarget(ServerPlayer player) {
        BlockPos eyes = BlockPos.m_274446_(player.m_146892_());
        int radius = Mth.m_14165_(NIBBLE_REACH);
        BlockPos best = null;
        double bestDist = Double.MAX_VALUE;
        for (BlockPos pos : BlockPos.m_121940_(eyes.m_7918_(-radius, -radius, -radius),
                eyes.m_7918_(radius, radius, radius))) {
            if (!player.m_9236_().m_8055_(pos).m_204336_(ACTagRegistry.RELICHEIRUS_NIBBLES)) {
                continue;
            }
            double dist = pos.m_203193_(player.m_146892_());
            if (dist >= bestDist || dist > NIBBLE_REACH * NIBBLE_REACH) {
                continue;
            }
            bestDist = dist;
            best = pos.m_7949_();
        }
        return best;
    }

    /**
     * Resets the tick counter and hit flag and sends the new id as a one-off pulse. Callers set
     * treeTarget, nibbleTarget or heldMobId before calling.
     */
    private static void startAnim(ServerPlayer player, State state, int anim) {
        state.anim = anim;
        state.animTicks = 0;
        state.hitThisAnim = false;
        sync(player, state, anim);
    }

    /**
     * Expected once per server tick for each player. tick does not check the morph type itself;
     * only tickBeakCorpse does.
     */
    public static void tick(ServerPlayer player) {
        State state = state(player);

        if (player.f_19797_ % HEAL_INTERVAL == 0 && player.m_21223_() < player.m_21233_()) {
            player.m_5634_(HEAL_AMOUNT);
        }
        // A fidget started here is advanced by tickAnim in the same call, so its first tick counts
        // at once.
        tickIdleFidget(player, state);
        tickAnim(player, state);
        // During the meal, tickTrilocarisMeal moves the prey; afterwards a held corpse is kept in
        // place here.
        if (state.anim != ANIM_EAT_TRILOCARIS && state.heldMobId != -1) {
            tickBeakCorpse(player, state);
        }
        // Resend state whenever the held mob changes.
        if (state.heldMobId != state.syncedHeldMobId) {
            state.syncedHeldMobId = state.heldMobId;
            sync(player, state, ANIM_NONE);
        }
    }

    private static void tickIdleFidget(ServerPlayer player, State state) {
        // Any active animation, or horizontal movement of 0.05 or more, blocks fidgeting.
        if (state.anim != ANIM_NONE || player.m_20184_().m_165924_() >= IDLE_STILL_SPEED) {
            return;
        }
        if (player.m_217043_().m_188503_(IDLE_CHANCE) == 0) {
            float rand = player.m_217043_().m_188501_();
            int idle;
            // A single roll splits 15% to scratch 1, 15% to scratch 2 and 70% to shake.
            if (rand < 0.15F) {
                idle = ANIM_SCRATCH_1;
            } else if (rand < 0.30F) {
                idle = ANIM_SCRATCH_2;
            } else {
                idle = ANIM_SHAKE;
            }
            startAnim(player, state, idle);
        }
    }

    /**
     * An unknown id yields 0, so such an animation ends on its first tick.
     */
    private static int animLength(int anim) {
        return switch (anim) {
            case ANIM_SPEAK_1 -> SPEAK_1_TIME;
            case ANIM_SPEAK_2 -> SPEAK_2_TIME;
            case ANIM_EAT_TREE -> EAT_TREE_TIME;
            case ANIM_EAT_TRILOCARIS -> EAT_TRILOCARIS_TIME;
            case ANIM_PUSH_TREE -> PUSH_TREE_TIME;
            case ANIM_SCRATCH_1 -> SCRATCH_1_TIME;
            case ANIM_SCRATCH_2 -> SCRATCH_2_TIME;
            case ANIM_SHAKE -> SHAKE_TIME;
            case ANIM_MELEE_SLASH_1, ANIM_MELEE_SLASH_2 -> MELEE_TIME;
            default -> 0;
        };
    }

    private static void tickAnim(ServerPlayer player, State state) {
        if (state.anim == ANIM_NONE) {
            return;
        }
        // The counter is raised before effects run, so the first animated tick is 1, not 0.
        state.animTicks++;

        switch (state.anim) {
            case ANIM_SPEAK_1, ANIM_SPEAK_2 -> {
                if (state.animTicks == 1) {
                    player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                            ACSoundRegistry.RELICHEIRUS_IDLE.get(), SoundSource.NEUTRAL, 1.0F, player.m_6100_());
                }
            }
            case ANIM_EAT_TREE -> {
                // Only three of the 40 eating ticks break the branch; the rest are visual.
                if (state.animTicks <= NIBBLE_END_TICK && state.animTicks % NIBBLE_INTERVAL == 0) {
                    stripBranch(player, state);
                }
            }
            case ANIM_EAT_TRILOCARIS -> {
                tickTrilocarisMeal(player, state);
            }
            case ANIM_PUSH_TREE -> {
                // The toppled flag makes the topple fire once even though the test is >= rather
                // than ==.
                if (state.animTicks >= PUSH_TREE_FRAME && !state.toppled) {
                    state.toppled = true;
                    toppleTree(player, state);
                }
            }
            case ANIM_MELEE_SLASH_1, ANIM_MELEE_SLASH_2 -> {
                if (state.animTicks >= SLASH_WINDOW_START
                        && state.animTicks <= SLASH_WINDOW_END
                        && !state.hitThisAnim) {
                    // The flag becomes true only if a target was actually damaged; a miss leaves
                    // later window ticks free to try again.
                    state.hitThisAnim = dealSlash(player);
                }
            }
            default -> {
            }
        }

        if (state.animTicks >= animLength(state.anim)) {
            endAnim(player, state);
        }
    }

    /**
     * The slash centre starts at the feet, goes 2 blocks up, then 4 blocks along +z turned by the
     * head yaw. Targets are taken from the box, skipping self, allies, wild Relicheirus and
     * Relicheirus-morphed players, and kept only if within the 6-block sphere. Damage comes from a
     * player attribute. The scratch sound plays once if anything was hurt.
     */
    private static boolean dealSlash(ServerPlayer player) {
        Vec3 center = player.m_20182_().m_82520_(0.0D, SLASH_HEIGHT, 0.0D).m_82549_(
                new Vec3(0.0D, 0.0D, SLASH_FORWARD).m_82524_(-player.f_20885_ * ((float) Math.PI / 180F)));
        AABB box = new AABB(center.m_82492_(SLASH_RANGE_PAD, SLASH_RANGE_PAD, SLASH_RANGE_PAD),
                center.m_82520_(SLASH_RANGE_PAD, SLASH_RANGE_PAD, SLASH_RANGE_PAD));
        float damage = (float) player.m_21133_(Attributes.f_22281_);
        boolean any = false;
        for (LivingEntity target : MorphTargets.livingTargets(player.m_9236_(), box,
                EntitySelector.f_20406_)) {
            if (target == player || !target.m_6084_() || target.m_7307_(player)
                    || target instanceof RelicheirusEntity
                    || (target instanceof Player other && MorphQuery.getType(other) == MorphType.RELICHEIRUS)) {
                continue;
            }
            if (target.m_20275_(center.f_82479_, center.f_82480_, center.f_82481_) > SLASH_RADIUS * SLASH_RADIUS) {
                continue;
            }
            if (target.m_6469_(player.m_269291_().m_269075_(player), damage)) {
                any = true;
                // Knockback uses the offset from the target to the player.
                target.m_147240_(SLASH_KNOCKBACK,
                        player.m_20185_() - target.m_20185_(), player.m_20189_() - target.m_20189_());
            }
        }
        if (any) {
            player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    ACSoundRegistry.RELICHEIRUS_SCRATCH.get(), SoundSource.NEUTRAL, 1.0F, 1.0F);
        }
        return any;
    }

    /**
     * Before tick 20 the prey is left alone. After that it is released if it has vanished, been
     * removed or is more than 10 blocks away; otherwise it is moved to the beak. heldMobId is not
     * cleared when the animation ends, so tickBeakCorpse takes over.
     */
    private static void tickTrilocarisMeal(ServerPlayer player, State state) {
        if (state.animTicks < TRILOCARIS_HOLD_FROM) {
            return;
        }
        Entity meal = state.heldMobId == -1 ? null : player.m_9236_().m_6815_(state.heldMobId);
        if (meal == null || meal.m_213877_() || meal.m_20270_(player) > TRILOCARIS_HOLD_RANGE) {
            releaseBeak(player, state);
            return;
        }
        holdInBeak(meal, trilocarisPos(player, state));
        if (state.animTicks >= TRILOCARIS_BITE_TICK && meal.m_6084_()) {
            meal.m_6469_(player.m_269291_().m_269075_(player), TRILOCARIS_BITE_DAMAGE);
        }
    }

    // Keeps a dead meal in the beak after the eating animation has finished.
    private static void tickBeakCorpse(ServerPlayer player, State state) {
        Entity meal = player.m_9236_().m_6815_(state.heldMobId);
        // Releases the prey once it is alive, because only a corpse is kept. It also releases when
        // the prey is removed, more than 10 blocks away, or the player has stopped being a
        // Relicheirus.
        if (meal == null || meal.m_213877_() || meal.m_6084_()
                || meal.m_20270_(player) > TRILOCARIS_HOLD_RANGE
                || MorphManager.getType(player) != MorphType.RELICHEIRUS) {
            releaseBeak(player, state);
            return;
        }
        // Uses tick 50, the final pose of the meal, so the corpse stays at the raised head
        // position.
        holdInBeak(meal, trilocarisPos(player, EAT_TRILOCARIS_TIME));
    }

    /**
     * Clears the held id first, then turns gravity back on for non-player meals; holdInBeak never
     * sets that flag on players.
     */
    private static void releaseBeak(ServerPlayer player, State state) {
        if (state.heldMobId == -1) {
            return;
        }
        Entity meal = player.m_9236_().m_6815_(state.heldMobId);
        state.heldMobId = -1;
        if (meal != null && !(meal instanceof Player)) {
            meal.m_20242_(false);
        }
    }

    private static Vec3 trilocarisPos(ServerPlayer player, State state) {
        return trilocarisPos(player, state.animTicks);
    }

    // Beak position over the eating animation: lifts the prey up and back towards the head.
    private static Vec3 trilocarisPos(LivingEntity holder, int animTicks) {

        // Until tick 15 the prey sits 1.5 blocks in front. From tick 15 to 30 it rises linearly by
        // the holder's eye height plus 1. With an eye height of 3, tick 20 gives a lift of 4 ×
        // 5/15 ≈ 1.33 and tick 30 on gives 4. anim2 is always 1 here, so the forward offset stays
        // 1.5.
        Vec3 triloUp = new Vec3(0, 0, 1.5D);

        if (animTicks >= 15) {
            float anim1 = (Math.min(animTicks - 15, 15)) / 15f;
            float anim2 = (float) Math.min(animTicks, 15) / 15f;
            triloUp = triloUp.m_82520_(0, (holder.m_20192_() + 1f) * anim1, (anim2 * -1f) + 1f);
        }

        // The offset is tilted by the holder's pitch and turned by its head yaw, then added to its
        // position.
        Vec3 head = triloUp.m_82496_(-holder.m_146909_() * ((float) Math.PI / 180F)).m_82524_(-holder.m_6080_() * ((float) Math.PI / 180F));
        return holder.m_20182_().m_82549_(head);
    }

    /**
     * Clears fall distance so being carried and dropped builds no fall damage. A morphed player is
     * only repositioned through its own call. Other entities are moved, stopped, made gravity-free
     * and flagged so the move reaches clients.
     */
    private static void holdInBeak(Entity meal, Vec3 beak) {
        meal.f_19789_ = 0.0F;
        if (meal instanceof ServerPlayer worn) {
            worn.m_6021_(beak.f_82479_, beak.f_82480_, beak.f_82481_);
            return;
        }
        meal.m_146884_(beak);
        meal.m_20256_(Vec3.f_82478_);
        if (!meal.m_20068_()) {
            meal.m_20242_(true);
        }
        meal.f_19812_ = true;
    }

    /**
     * eating becomes true once the hunter's meal animation has been started for this prey.
     */
    private static final class NpcHunt {
        private final RelicheirusEntity hunter;
        private boolean eating;

        private NpcHunt(RelicheirusEntity hunter) {
            this.hunter = hunter;
        }
    }
    /**
     * Keyed by the prey player's UUID; each entry ties one prey to one wild hunter.
     */
    private static final Map<UUID, NpcHunt> NPC_HUNTS = new ConcurrentHashMap<>();
    private static final int NPC_SCAN_INTERVAL = 10;
    private static final double NPC_HUNT_RANGE = 16.0D;

    /**
     * Called for trilocaris-morphed players. With no hunt, every 10th tick looks for a hunter.
     * During a hunt, the entry is dropped when the prey becomes invalid, or the hunter dies,
     * changes level or is more than 24 blocks away. Otherwise the hunter walks towards the prey
     * until close enough to start its meal animation.
     */
    public static void tickNpcHunt(ServerPlayer shrimp) {
        UUID id = shrimp.m_20148_();
        NpcHunt hunt = NPC_HUNTS.get(id);
        // Prey must be alive, not a spectator, still morphed as trilocaris, not bucketed and not
        // riding anything.
        boolean preyValid = shrimp.m_6084_() && !shrimp.m_5833_()
                && MorphManager.getType(shrimp) == MorphType.TRILOCARIS
                && !SweetishFishAbilities.isBucketed(id) && !shrimp.m_20159_();

        if (hunt == null) {
            if (preyValid && shrimp.f_19797_ % NPC_SCAN_INTERVAL == 0) {
                RelicheirusEntity hunter = findHuntingRelicheirus(shrimp);
                if (hunter != null) {
                    NPC_HUNTS.put(id, new NpcHunt(hunter));
                }
            }
            return;
        }

        RelicheirusEntity hunter = hunt.hunter;
        if (!preyValid || !hunter.m_6084_() || hunter.m_9236_() != shrimp.m_9236_()
                || shrimp.m_20270_(hunter) > 24.0D) {
            NPC_HUNTS.remove(id);
            return;
        }
        if (hunt.eating) {
            // Once the hunter's animation has moved past the meal, the hunt is over whatever
            // happened to the prey.
            if (hunter.getAnimation() != RelicheirusEntity.ANIMATION_EAT_TRILOCARIS) {
                NPC_HUNTS.remove(id);
                return;
            }
            int animTick = hunter.getAnimationTick();
            // The hunter's own animation tick drives the same pose curve and bite timing that the
            // player meal uses.
            if (animTick >= TRILOCARIS_HOLD_FROM && animTick <= EAT_TRILOCARIS_TIME
                    && shrimp.m_20270_(hunter) <= TRILOCARIS_HOLD_RANGE) {
                holdInBeak(shrimp, trilocarisPos(hunter, animTick));
                if (animTick >= TRILOCARIS_BITE_TICK) {
                    shrimp.m_6469_(shrimp.m_269291_().m_269333_(hunter), TRILOCARIS_BITE_DAMAGE);
                }
            }
            // Stopping navigation every eating tick keeps the hunter in place while it holds the
            // prey.
            hunter.m_21573_().m_26573_();
            return;
        }
        hunter.m_7618_(EntityAnchorArgument.Anchor.EYES, shrimp.m_146892_());
        hunter.m_21573_().m_5624_(shrimp, 1.0D);
        if (hunter.getAnimation() == IAnimatedEntity.NO_ANIMATION
                && hunter.m_20270_(shrimp) < hunter.m_20205_() + shrimp.m_20205_() + 1.0D) {
            hunter.setPeckY(shrimp.m_146904_());
            hunter.setAnimation(RelicheirusEntity.ANIMATION_EAT_TRILOCARIS);
            hunter.setAnimationTick(0);
            hunt.eating = true;
        }
    }
    /**
     * Picks the nearest visible adult Relicheirus in the box grown by 16 blocks. It skips hunters
     * that are dead, already targeting something, animating or already hunting. The box itself is
     * the only range limit.
     */
    @Nullable
    private static RelicheirusEntity findHuntingRelicheirus(ServerPlayer shrimp) {
        RelicheirusEntity best = null;
        double bestDist = Double.MAX_VALUE;
        List<RelicheirusEntity> hunters = shrimp.m_9236_().m_45976_(RelicheirusEntity.class,
                shrimp.m_20191_().m_82400_(NPC_HUNT_RANGE));
        for (RelicheirusEntity hunter : hunters) {
            double dist = shrimp.m_20280_(hunter);
            if (!hunter.m_6084_() || hunter.m_6162_() || dist >= bestDist
                    || hunter.m_5448_() != null || hunter.getAnimation()
                            != IAnimatedEntity.NO_ANIMATION
                    || isAlreadyHunting(hunter) || !hunter.m_142582_(shrimp)) {
                continue;
            }
            bestDist = dist;
            best = hunter;
        }
        return best;
    }

    /**
     * Compares by reference across all active hunts, so one mob never chases two prey at once.
     */
    private static boolean isAlreadyHunting(RelicheirusEntity hunter) {
        for (NpcHunt hunt : NPC_HUNTS.values()) {
            if (hunt.hunter == hunter) {
                return true;
            }
        }
        return false;
    }

    private static void toppleTree(ServerPlayer player, State state) {
        BlockPos trunk = state.treeTarget;
        Level level = player.m_9236_();
        // The trunk is checked again because the block may have changed during the 35 ticks since
        // it was chosen.
        if (trunk == null || !level.m_8055_(trunk).m_204336_(ACTagRegistry.RELICHEIRUS_KNOCKABLE_LOGS)) {
            return;
        }
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                ACSoundRegistry.RELICHEIRUS_TOPPLE.get(), SoundSource.NEUTRAL, 1.0F, 1.0F);

        List<BlockPos> gathered = new ArrayList<>();
        gatherAttachedBlocks(level, trunk, trunk, gathered);
        if (gathered.isEmpty()) {
            return;
        }

        // Every block's state, shape and block-entity data is captured, with positions relative to
        // the trunk, before any block is set to air, so the air placements cannot alter blocks
        // still being recorded.
        List<MovingBlockData> allData = new ArrayList<>(gathered.size());
        for (BlockPos pos : gathered) {
            BlockState moveState = level.m_8055_(pos);
            BlockEntity te = level.m_7702_(pos);
            allData.add(new MovingBlockData(moveState, moveState.m_60808_(level, pos),
                    pos.m_121996_(trunk), te == null ? null : te.m_187482_()));
            level.m_46747_(pos);
        }
        for (BlockPos pos : gathered) {
            // Flag 3 both updates neighbours and sends the change to clients.
            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        }

        FallingTreeBlockEntity fallingTree = ACEntityRegistry.FALLING_TREE_BLOCK.get().m_20615_(level);
        if (fallingTree == null) {
            return;
        }
        fallingTree.m_20219_(Vec3.m_82512_(trunk));
        fallingTree.setAllBlockData(FallingTreeBlockEntity.createTagFromData(allData));
        fallingTree.setPlacementCooldown(1);

        // The tree falls away from the player.
        Vec3 away = Vec3.m_82512_(trunk).m_82546_(player.m_20182_());
        fallingTree.setFallDirection(Direction.m_122364_(
                -(float) Mth.m_14136_(away.f_82479_, away.f_82481_) * 180F / (float) Math.PI));
        level.m_7967_(fallingTree);
    }

    /**
     * Depth-first flood over all 26 neighbours, starting with the trunk itself. It stops adding
     * once 300 blocks are listed and skips positions already listed. The spread test measures the
     * current block against the trunk's column at that block's height, so a block inside the limit
     * can still add neighbours just beyond it.
     */
    private static void gatherAttachedBlocks(Level level, BlockPos origin, BlockPos pos, List<BlockPos> list) {
        if (list.size() >= MAXIMUM_BLOCKS_PUSHED || list.contains(pos)) {
            return;
        }
        list.add(pos);
        for (BlockPos neighbour : BlockPos.m_121940_(pos.m_7918_(-1, -1, -1), pos.m_7918_(1, 1, 1))) {
            if (neighbour.equals(pos)) {
                continue;
            }
            if (pos.m_203198_(origin.m_123341_(), pos.m_123342_(), origin.m_123343_()) < MAX_TREE_SPREAD
                    && isTreePart(level, neighbour)) {
                gatherAttachedBlocks(level, origin, neighbour.m_7949_(), list);
            }
        }
    }

    private static boolean isTreePart(Level level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        // Air and blocks tagged unmoveable are never taken, even if they also carry a knockable
        // tag.
        if (state.m_60795_() || state.m_204336_(ACTagRegistry.UNMOVEABLE)) {
            return false;
        }
        return state.m_204336_(ACTagRegistry.RELICHEIRUS_KNOCKABLE_LOGS)
                || state.m_204336_(ACTagRegistry.RELICHEIRUS_KNOCKABLE_LEAVES);
    }

    // Breaks the block with effects and immediately restores it.
    private static void stripBranch(ServerPlayer player, State state) {
        BlockPos target = state.nibbleTarget;
        if (target == null) {
            return;
        }
        BlockState back = player.m_9236_().m_8055_(target);
        // The target is checked again, since the block may have changed between nibbles.
        if (!back.m_204336_(ACTagRegistry.RELICHEIRUS_NIBBLES)) {
            return;
        }
        // Destroying the block without drops gives the break effects, and setting the same state
        // straight back leaves the branch in place.
        player.m_9236_().m_46953_(target, false, player);
        player.m_9236_().m_7731_(target, back, 3);
    }

    /**
     * heldMobId is left alone, so a held corpse outlives the animation. No message is sent;
     * clients are told only when an animation starts.
     */
    private static void endAnim(ServerPlayer player, State state) {
        state.anim = ANIM_NONE;
        state.animTicks = 0;
        state.hitThisAnim = false;
        state.treeTarget = null;
        state.toppled = false;
        state.nibbleTarget = null;
    }

    /**
     * animPulse is the id just started, or ANIM_NONE for a held-mob update. It goes to everyone
     * tracking the player and to the player.
     */
    private static void sync(ServerPlayer player, State state, int animPulse) {
        MorphNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new RelicheirusStateMessage(player.m_20148_(), animPulse, state.heldMobId));
    }

    /**
     * Sends one player's held mob, with no animation pulse, to a single viewer; nothing is sent if
     * that player has no state yet.
     */
    public static void syncTo(ServerPlayer viewer, ServerPlayer about) {
        State state = STATES.get(about.m_20148_());
        if (state == null) {
            return;
        }
        MorphNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> viewer),
                new RelicheirusStateMessage(about.m_20148_(), ANIM_NONE, state.heldMobId));
    }

    /**
     * Drops only the player's own state; hunt entries in NPC_HUNTS are untouched.
     */
    public static void clear(UUID player) {
        STATES.remove(player);
    }
}
