package com.talmetix.acmorph.server;

import com.github.alexmodguy.alexscaves.server.block.ACBlockRegistry;
import com.github.alexmodguy.alexscaves.server.block.HeartOfIronBlock;
import com.github.alexmodguy.alexscaves.server.entity.living.MagnetronEntity;
import com.github.alexmodguy.alexscaves.server.entity.util.MagnetronJoint;
import com.github.alexmodguy.alexscaves.server.misc.ACSoundRegistry;
import com.github.alexmodguy.alexscaves.server.misc.ACTagRegistry;
import com.talmetix.acmorph.MorphEntities;
import com.talmetix.acmorph.MorphType;
import com.talmetix.acmorph.entity.MorphMagnetronPartEntity;
import com.talmetix.acmorph.network.MagnetronStateMessage;
import com.talmetix.acmorph.network.MorphNetwork;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

/**
 * Per-player state + the server-side magnetron abilities:
 *
 * <p><b>Form/Dismantle</b> ({@link #requestForm}) - when intact, pull in nearby weapon, magnetic and
 * (if still short) other blocks to build the body; when assembled, drop them all as falling blocks.
 * Only while {@link MorphType#MAGNETRON}.
 *
 * <p><b>Attack</b> ({@link #requestAttack}) - a one-shot swing of the magnetron's poses:
 * <ul>
 *   <li>{@code LEFT_PUNCH}/{@code RIGHT_PUNCH} - hit the aimed target; the hit starts landing
 *       {@value #POSE_DAMAGE_START} ticks into the swing;</li>
 *   <li>{@code SLAM} - hits everything in an area around your feet.</li>
 * </ul>
 */
public final class MagnetronAbilities {

    private MagnetronAbilities() {}

    public static final int BLOCK_COUNT = MagnetronJoint.values().length * 2; // 10
    public static final int FORM_TIME = 40; // ticks to pull in/assemble blocks
    /** Height of the assembled core above the player's feet. */
    public static final float FORMED_LIFT = 3.0F;

    /** Head + 10 model blocks. */
    public static final int PART_COUNT = BLOCK_COUNT + 1;

    // --- attack pose / cooldowns ---

    /** Ticks over which a pose blends in. */
    private static final int POSE_TIME = 10;
    /** Ticks into a swing when the hit starts landing. */
    private static final int POSE_DAMAGE_START = 9;
    /** Slam cooldown, in ticks. */
    private static final int SLAM_COOLDOWN = 15;
    /** Punch cooldown, in ticks. */
    private static final int PUNCH_COOLDOWN = 10;

    // --- damage ---

    private static final float BASE_DAMAGE = 2.0F;
    /** Slam area half-extent. */
    private static final double SWING_RANGE = 5.0;

    /** Punch reach. */
    private static final double HIT_RANGE = 7.5;

    // --- health / knockback while assembled (the body got bigger) ---

    private static final double FORMED_BONUS_HEALTH = 50.0;
    private static final double FORMED_KNOCKBACK_RESIST = 1.0;
    /**
     * Name-based ids are the same on every run, so the modifiers can be found and removed by id
     * after a restart.
     */
    private static final UUID FORMED_HEALTH_ID = UUID.nameUUIDFromBytes("acmorph:magnetron:formed_health".getBytes());
    private static final UUID FORMED_KB_ID = UUID.nameUUIDFromBytes("acmorph:magnetron:formed_kb".getBytes());

    /** Per-player state, created lazily. Holds the assembly + attack-pose/cooldown state. */
    private static final class State {
        /** Whether the magnetron is assembled. */
        boolean formed;
        /** Ticks since forming began, capped at FORM_TIME; drives the assemble anim. */
        int formTicks;
        /** The assembled blocks, one per model part: null = nothing was found for that part. Dropped 1:1
         *  on dismantle and replicated to viewers as {@link MagnetronStateMessage}'s block data. */
        final List<BlockState> blocks = new ArrayList<>();
        /** The actual block positions pulled in. */
        final List<BlockPos> poses = new ArrayList<>();
        /** Per-part START positions while assembling - index N is model part N (joint N / 2, left when
         *  N is odd). Null = nothing found nearby: that part flies in from the player's position. */
        final net.minecraft.core.BlockPos[] partStarts = new net.minecraft.core.BlockPos[com.talmetix.acmorph.server.MagnetronAbilities.BLOCK_COUNT];
        /** Server-spawned part entities - {@code partIds[i]} is part {@code i} (-1 when not
         *  yet spawned): BLOCK_COUNT model blocks + 1 head, in part order. */
        final int[] partIds = new int[com.talmetix.acmorph.server.MagnetronAbilities.PART_COUNT];
        {
            java.util.Arrays.fill(partIds, -1);
        }
        /** Current pose, reset to NONE when the attack cooldown runs out. */
        MagnetronEntity.AttackPose pose = MagnetronEntity.AttackPose.NONE;
        /** Ticks the current pose has been held. */
        int poseTicks;
        /** Ticks until next fist swing / slam. */
        int punchCooldown;
        /** Last rendered pose */
        MagnetronEntity.AttackPose settledPose = MagnetronEntity.AttackPose.NONE;
        /** Progress of pose to pose goal, smooth transition */
        float poseProgress = POSE_TIME;
        /** Entity ids already struck by the current pose - each target takes the hit once. */
        final Set<Integer> hitThisPose = new HashSet<>();
        /** Eased walk-animation drive. */
        float walkAnimSpeed;
        float walkAnimPos;
    }

    private static final Map<UUID, State> STATES = new ConcurrentHashMap<>();

    private static State state(UUID player) {
        return STATES.computeIfAbsent(player, id -> new State());
    }

    /**
     * Uses get rather than state() so a lookup never creates state for players who never morphed.
     */
    public static boolean isFormed(UUID player) {
        State s = STATES.get(player);
        return s != null && s.formed;
    }

    // --- form / dismantle ---

    public static void requestForm(ServerPlayer player) {
        if (MorphManager.getType(player) != MorphType.MAGNETRON) return;
        State s = state(player.m_20148_());

        // The cooldown is spent before the toggle, so forming and dismantling share the same
        // 200-tick wait.
        if (!MorphCooldowns.tryUse(player, "magnetron_form", 200)) return;

        if (s.formed) {
            // Drop before setFormed(false). setFormed clears the block list, and dropBlocks reads
            // s.formed to add FORMED_LIFT. Reversing the two would drop nothing.
            dropBlocks(player, s, true);
            setFormed(player, s, false);
        } else {
            gatherBlocks(player, s);
            setFormed(player, s, true);
            player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), ACSoundRegistry.MAGNETRON_ASSEMBLE.get(),
                    SoundSource.HOSTILE, 1.0F, 1.0F);
        }
        broadcastState(player, s);
    }

    /** Switches pose, remembering the previous one so the change can be eased in. */
    private static void setPose(State s, MagnetronEntity.AttackPose to) {
        if (s.pose != to) {
            s.settledPose = s.pose;
            s.pose = to;
            s.poseProgress = 0;
        }
    }

    // --- attack ---

    public static void requestAttack(ServerPlayer player) {
        if (MorphManager.getType(player) != MorphType.MAGNETRON) return;
        State s = state(player.m_20148_());

        if (!s.formed) return;
        if (s.formTicks < FORM_TIME) return;

        if (s.pose != MagnetronEntity.AttackPose.NONE) return; // mid-swing - requests don't stack
        if (s.punchCooldown > 0) return;
        // poseProgress counts up to POSE_TIME in tick(). After a swing ends, it is 0 again, so
        // attacks are spaced at least cooldown + 10 ticks apart.
        if (s.poseProgress < POSE_TIME) return; //Anim buffer

        // Punch or slam, weighted by which hands hold weapon blocks.
        MagnetronEntity.AttackPose pose = getPoseForHand(player, s);
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), ACSoundRegistry.MAGNETRON_ATTACK.get(),
                SoundSource.HOSTILE, 1.0F, 1.0F);
        setPose(s, pose);
        s.poseTicks = 0;
        s.punchCooldown = pose == MagnetronEntity.AttackPose.SLAM ? SLAM_COOLDOWN : PUNCH_COOLDOWN;
        s.hitThisPose.clear();
        broadcastState(player, s);

    }

    /** Advance walk animation, form progress, pose timers and damage. */
    public static void tick(ServerPlayer player) {
        State s = state(player.m_20148_());
        // Eased walk-animation drive from the player's horizontal movement.
        net.minecraft.world.phys.Vec3 wd = MorphMotion.delta(player);
        // Horizontal speed × 4, capped at 1. 0.25 blocks per tick already gives full walk speed.
        // Vertical motion is ignored.
        float targetSpeed = Math.min(1.0F, (float) Math.sqrt(wd.f_82479_ * wd.f_82479_ + wd.f_82481_ * wd.f_82481_) * 4.0F);
        // Eases 40% of the remaining gap per tick, so the walk animation never jumps.
        s.walkAnimSpeed += (targetSpeed - s.walkAnimSpeed) * 0.4F;
        s.walkAnimPos += s.walkAnimSpeed;
        if (s.formed && s.formTicks < FORM_TIME) s.formTicks++;
        // Spawn any missing part entities.
        if (s.formed) ensureParts(player, s);
        // The cooldown counts down before the pose check, so a pose ends on the same tick its
        // cooldown reaches 0. For a punch (cooldown 10), damage runs on poseTicks 9 and 10, and
        // the pose resets on tick 10. A slam (cooldown 15) can land on ticks 9 to 15.
        if (s.punchCooldown > 0) s.punchCooldown--;

        if (s.pose != MagnetronEntity.AttackPose.NONE) {
            s.poseTicks++;
            if (s.poseTicks >= POSE_DAMAGE_START) {
                // Damage is attempted every tick from POSE_DAMAGE_START until the pose ends.
                // hitThisPose is what keeps it to one hit per target.
                dealDamage(player, s);
            }
            // Resetting to NONE goes through setPose, which zeroes poseProgress. The next
            // requestAttack therefore waits a further POSE_TIME (10) ticks of blend-out before it
            // is accepted.
            if (s.punchCooldown <= 0) {
                setPose(s, MagnetronEntity.AttackPose.NONE);
                s.poseTicks = 0;
                s.hitThisPose.clear();
                broadcastState(player, s);
            }
        }
        // While settledPose trails pose, progress climbs 0..10 over ten ticks and then the two
        // match. Once matched, it is pinned at POSE_TIME so the next switch starts a full blend.
        if (s.settledPose != s.pose) {
            if (s.poseProgress < POSE_TIME) s.poseProgress++;
            else s.settledPose = s.pose;
        } else {
            s.poseProgress = POSE_TIME;
        }
    }

    /** Creates any part {@code i} that doesn't have a live entity yet. */
    private static void ensureParts(ServerPlayer player, State s) {
        if (!(player.m_9236_() instanceof ServerLevel server)) return;
        for (int i = 0; i < PART_COUNT; i++) {
            // Spawn only parts whose id is unset, unknown to the level, or dead. Parts that are
            // still alive keep their entity across ticks.
            if (s.partIds[i] != -1 && server.m_6815_(s.partIds[i]) instanceof MorphMagnetronPartEntity live && live.m_6084_()) continue;
            MorphMagnetronPartEntity part = MorphEntities.MAGNETRON_PART.get().m_20615_(server);
            // If creation fails, stop for this tick. tick() calls again next tick while formed.
            if (part == null) return;
            part.setOwner(player);
            part.setPartIndex(i);
            // Spawn where the part currently belongs, or at the player if there is no such spot.
            net.minecraft.world.phys.Vec3 home = partPosition(player, i);
            part.m_146884_(home == null ? player.m_20182_() : home);
            server.m_7967_(part);
            s.partIds[i] = part.m_19879_();
        }
    }

    /**
     * Where part {@code i} must be at this instant - a function of the player's position, body yaw,
     * form progress and pose. Null when the player isn't formed or the index is out of range.
     */
    @Nullable
    public static net.minecraft.world.phys.Vec3 partPosition(Player player, int index) {
        State s = STATES.get(player.m_20148_());
        if (s == null || !s.formed || index < 0 || index >= PART_COUNT) return null;
        net.minecraft.world.phys.Vec3 core = player.m_20182_().m_82520_(0, FORMED_LIFT, 0);
        // The head sits on the core and never lerps in.
        if (index == PART_COUNT - 1) return core;
        MagnetronJoint joint = MagnetronJoint.values()[index / 2];
        boolean left = index % 2 == 1;
        // The joint's posed offset, yawed with the body, hung from the raised core.
        net.minecraft.world.phys.Vec3 rotated = jointTargetOffset(player, s, joint, left);
        net.minecraft.world.phys.Vec3 target = core.m_82549_(rotated);
        // Linear flight over FORM_TIME. At formTicks 20, a part is halfway from its start block's
        // centre to its posed spot.
        float formProgress = Math.min(s.formTicks / (float) FORM_TIME, 1.0F);
        if (formProgress >= 1.0F) return target;
        net.minecraft.world.phys.Vec3 start = s.partStarts[index] == null
                ? player.m_20182_()
                : net.minecraft.world.phys.Vec3.m_82512_(s.partStarts[index]);
        return start.m_82549_(target.m_82546_(start).m_82490_(formProgress));
    }

    /**
     * The joint's resting offset (see {@link #jointBase}), blended from the walk pose into the current
     * attack pose, then turned with the player's body yaw.
     */
    private static net.minecraft.world.phys.Vec3 jointTargetOffset(Player player, State s, MagnetronJoint joint, boolean left) {
        // progress = poseTicks / 10, capped at 1. animateForPose scales its result by the weight
        // it is given. At poseTicks 5, the walk and attack offsets each count half.
        float progress = s.pose == MagnetronEntity.AttackPose.NONE ? 0 : Math.min(s.poseTicks / (float) POSE_TIME, 1.0F);
        net.minecraft.world.phys.Vec3 base = jointBase(joint, left);
        net.minecraft.world.phys.Vec3 offset = base.m_82549_(animateForPose(s ,joint, left, MagnetronEntity.AttackPose.NONE, 1 - progress));
        offset = offset.m_82549_(animateForPose(s ,joint, left, s.pose, progress));
        return offset.m_82524_((float) Math.toRadians(-player.f_20883_));
    }

    private static net.minecraft.world.phys.Vec3 animateForPose(State s, MagnetronJoint joint, boolean left, MagnetronEntity.AttackPose pose, float progress) {
        net.minecraft.world.phys.Vec3 offset = net.minecraft.world.phys.Vec3.f_82478_;
        float speed = 0.2F;
        float degree = 0.4F;
        if (pose == MagnetronEntity.AttackPose.NONE) {
            float walkSpeed = s.walkAnimSpeed * 2;
            float pos = s.walkAnimPos * 2;
            switch (joint) {
                case KNEE -> offset = new net.minecraft.world.phys.Vec3(0, calculateRotation(speed, degree * 0.6F, left, 0, left ? -0.3F : 0.3F, pos, walkSpeed), calculateRotation(speed, degree * 1.5F, left, 0, 0, pos, walkSpeed));
                case FOOT -> offset = new net.minecraft.world.phys.Vec3(0, calculateRotation(speed, degree * 1.0F, left, 1, 0, pos, walkSpeed), calculateRotation(speed, degree * 2.5F, left, 0, left ? -0.2F : 0.2F, pos, walkSpeed));
                case SHOULDER -> offset = new net.minecraft.world.phys.Vec3(0, calculateRotation(speed, degree * -0.2F, !left, 0, 0, pos, walkSpeed), calculateRotation(speed, degree * 0.75F, !left, 0, 0, pos, walkSpeed));
                case ELBOW -> offset = new net.minecraft.world.phys.Vec3(0, calculateRotation(speed, degree * -0.2F, !left, 0, 0, pos, walkSpeed), calculateRotation(speed, degree * 1.5F, !left, -1, 0, pos, walkSpeed));
                case HAND -> offset = new net.minecraft.world.phys.Vec3(0, calculateRotation(speed, degree * 0.2F, !left, 0, 0, pos, walkSpeed), calculateRotation(speed, degree * 2.2F, !left, -1, 0, pos, walkSpeed));
            }
        } else if (pose == MagnetronEntity.AttackPose.RIGHT_PUNCH) {
            if (joint == MagnetronJoint.SHOULDER) {
                offset = !left ? new net.minecraft.world.phys.Vec3(0, -0.5, 0.5) : new net.minecraft.world.phys.Vec3(-0.15, 0, -0.5);
            } else if (joint == MagnetronJoint.ELBOW) {
                offset = !left ? new net.minecraft.world.phys.Vec3(-1, -0.1, 1.5) : new net.minecraft.world.phys.Vec3(-0.5, 0, -0.7);
            } else if (joint == MagnetronJoint.HAND) {
                offset = !left ? new net.minecraft.world.phys.Vec3(-2, 0.5, 3) : new net.minecraft.world.phys.Vec3(-1, 0, -0.9);
            }
        } else if (pose == MagnetronEntity.AttackPose.LEFT_PUNCH) {
            if (joint == MagnetronJoint.SHOULDER) {
                offset = left ? new net.minecraft.world.phys.Vec3(0, -0.5, 0.5) : new net.minecraft.world.phys.Vec3(0.15, 0, -0.5);
            } else if (joint == MagnetronJoint.ELBOW) {
                offset = left ? new net.minecraft.world.phys.Vec3(1, -0.1, 1.5) : new net.minecraft.world.phys.Vec3(0.5, 0, -0.7);
            } else if (joint == MagnetronJoint.HAND) {
                offset = left ? new net.minecraft.world.phys.Vec3(2, 0.5, 3) : new net.minecraft.world.phys.Vec3(1, 0, -0.9);
            }
        } else if (pose == MagnetronEntity.AttackPose.SLAM) {
            float INVERT = left ? 1.0F : -1.0F;
            final float RANGE = 1.5707964F;
            net.minecraft.world.phys.Vec3 vec = net.minecraft.world.phys.Vec3.f_82478_;
            if (joint == MagnetronJoint.SHOULDER) {
                vec = new net.minecraft.world.phys.Vec3(0.3F * INVERT, -0.5, -1);
            } else if (joint == MagnetronJoint.ELBOW) {
                vec = new net.minecraft.world.phys.Vec3(0.5F * INVERT, -1, -1);
            } else if (joint == MagnetronJoint.HAND) {
                vec = new net.minecraft.world.phys.Vec3(1.0F * INVERT, -2, -1.5F);
            }
            // Swing the arm over from behind, across a half turn, as the slam progresses
            offset = vec.m_82496_(-RANGE - (progress * 2 * RANGE));
        }
        return offset.m_82490_(progress);
    }

    private static float calculateRotation(float speed, float degree, boolean invert, float offset, float weight, float pos, float walkSpeed) {
        // walkSpeed is walkAnimSpeed × 2, so a standing player (walkSpeed = 0) gets no walk offset
        // at all. The weight term shifts the joint only while moving.
        float rot = Mth.m_14089_(pos * speed + offset) * degree * walkSpeed + weight * walkSpeed;
        if (invert) {
            rot = -rot;
        }
        return rot;
    }


    private static MagnetronEntity.AttackPose getPoseForHand(ServerPlayer player, State s) {
        net.minecraft.util.RandomSource rand = player.m_217043_();
        int leftHand = getHandDamageValueAdd(s, true);
        int rightHand = getHandDamageValueAdd(s, false);

        //Chance of punch
        boolean both = rightHand != 0 && leftHand != 0;
        // Chance of a punch. With one weapon hand, 60% punch with that hand. With both or neither,
        // a punch with a random hand: 40% when both hold weapons, 60% when neither does. Every
        // other case is a SLAM.
        float overrideSlamChance = both ? 0.4F : 0.6F;
        if (rand.m_188501_() < overrideSlamChance) {
            if (both || (rightHand == 0 && leftHand == 0)) {
                return rand.m_188499_() ? MagnetronEntity.AttackPose.LEFT_PUNCH : MagnetronEntity.AttackPose.RIGHT_PUNCH;
            } else if (rightHand != 0) {
                return MagnetronEntity.AttackPose.RIGHT_PUNCH;
            } else if (leftHand != 0) {
                return MagnetronEntity.AttackPose.LEFT_PUNCH;
            }
        }
        return MagnetronEntity.AttackPose.SLAM;
    }

    /**
     * A fist's bonus damage, from the block it holds: 6, 4 or 2 depending on the block, 0 for
     * anything else.
     */
    private static int getHandDamageValueAdd(State s, boolean left) {
        BlockState state = getStateForHand(s, left);
        if (state.m_204336_(BlockTags.f_13033_)) return 6;
        if (state.m_60713_(Blocks.f_50679_)) return 4;
        if (state.m_204336_(ACTagRegistry.MAGNETRON_WEAPONS)) return 2;
        return 0;
    }

    /** The block a fist holds - hand blocks are slots 5 (left) and 4 (right); a missing block falls
     *  back to a default block. */
    private static BlockState getStateForHand(State s, boolean left) {
        // Fixed slots 4 and 5 of the block list. A null or missing slot reads as the default
        // block, which gives 0 bonus.
        int slot = left ? 5 : 4;
        return slot < s.blocks.size() && s.blocks.get(slot) != null ? s.blocks.get(slot) : Blocks.f_50075_.m_49966_();
    }

    /**
     * Damage applied each tick from {@link #POSE_DAMAGE_START} on, once per target per pose. Punches
     * hit only the aimed target within {@link #HIT_RANGE}; the slam hits everything in its area. A
     * magnet in the punching hand launches the target harder.
     */
    private static void dealDamage(ServerPlayer player, State s) {
        int leftHand = getHandDamageValueAdd(s, true);
        int rightHand = getHandDamageValueAdd(s, false);

        if (s.pose == MagnetronEntity.AttackPose.SLAM) {
            //Use slam hitbox
            net.minecraft.world.phys.AABB bb = new net.minecraft.world.phys.AABB(-SWING_RANGE, -1.0, -SWING_RANGE, SWING_RANGE, 2.0, SWING_RANGE);
            net.minecraft.world.phys.Vec3 groundPos = com.github.alexmodguy.alexscaves.server.misc.ACMath.getGroundBelowPosition(player.m_9236_(), player.m_20182_());
            // The box is 10 × 3 × 10 (±5 horizontally, 1 below to 2 above). It sits on the ground
            // under the player and is shifted 2 blocks forward along the body yaw.
            bb = bb.m_82383_(groundPos.m_82549_(new net.minecraft.world.phys.Vec3(0, 0, 2).m_82524_((float) Math.toRadians(-player.f_20883_))));
            for (LivingEntity target : MorphTargets.livingTargets(player.m_9236_(), bb, null)) {
                if (target == player || !target.m_6084_()
                        || target.m_5833_() || target.m_7307_(player) || (target instanceof Player p && (p.m_7500_() || p.m_5833_()))) continue;
                if (s.hitThisPose.contains(target.m_19879_())) continue;
                // A slam adds both hands' bonuses. For example, two 6-bonus hands give 2 + 6 + 6 =
                // 14 to every target in the box.
                if (target.m_6469_(player.m_269291_().m_269075_(player), BASE_DAMAGE + leftHand + rightHand)) {
                    s.hitThisPose.add(target.m_19879_());
                    launch(player, target, true);
                }
            }
            return;
        }

        // True only for LEFT_PUNCH. It selects the left slot for both the magnet check and the
        // bonus.
        boolean punch = s.pose == MagnetronEntity.AttackPose.LEFT_PUNCH;
        //Strike ONLY what the fist is actually on
        LivingEntity target = MorphTargets.pickAimedTarget(player, HIT_RANGE);

        if (target == null || s.hitThisPose.contains(target.m_19879_())) return;

        if (trueDistance(player, target) >= HIT_RANGE) return;

        BlockState handState = getStateForHand(s, punch);
        boolean magnet = handState.m_60713_(ACBlockRegistry.AZURE_MAGNET.get()) || handState.m_60713_(ACBlockRegistry.SCARLET_MAGNET.get());

        // A punch uses only the punching hand's bonus. A magnet in that hand turns on the strong
        // launch.
        if (target.m_6469_(player.m_269291_().m_269075_(player), BASE_DAMAGE + (punch ? leftHand : rightHand))) {
            s.hitThisPose.add(target.m_19879_());
            launch(player, target, magnet);
        }
    }

    /** Distance metric: the larger of the planar distance and three quarters of the height gap. */
    private static double trueDistance(ServerPlayer player, LivingEntity target) {
        double planarDistSqr = player.m_20275_(target.m_20185_(), player.m_20186_(), target.m_20189_());
        double heightGap = Math.abs(player.m_20186_() - target.m_20186_());
        // Example: 3 blocks apart on the plane and 8 blocks of height gap gives max(6, 3) = 6,
        // which is inside HIT_RANGE.
        return Math.max(heightGap * 0.75D, Math.sqrt(planarDistSqr));
    }

    /** Knocks a grounded target away from the player and up; {@code strong} pushes harder. */
    private static void launch(ServerPlayer player, LivingEntity target, boolean strong) {
        // Only grounded targets are pushed. Airborne ones still take the damage.
        if (!target.m_20096_()) return;
        double dx = target.m_20185_() - player.m_20185_();
        double dz = target.m_20189_() - player.m_20189_();
        double len = Math.max(Math.sqrt(dx * dx + dz * dz), 0.001);
        float push = strong ? 1.0F : 0.5F;
        target.m_5997_(dx / len * push, strong ? 0.5 : 0.2F, dz / len * push);
        target.f_19864_ = true;
    }

    // --- assemble / dismantle internals ---

    private static void gatherBlocks(ServerPlayer player, State s) {
        List<BlockPos> collected = findBlocksForTransformation(player);
        s.blocks.clear();
        s.poses.clear();
        s.poses.addAll(collected);
        // The hands take the first two found positions (weapons come first): right hand, then left.
        // The rest, in the order found, fill the other parts.
        BlockPos[] toward = new BlockPos[BLOCK_COUNT];
        int next = 2;
        for (int i = 0; i < BLOCK_COUNT; i++) {
            boolean left = i % 2 == 1;
            boolean hand = i / 2 == MagnetronJoint.HAND.ordinal();
            // Hand parts (both sides of HAND) take collected[0] (right, even index) and
            // collected[1] (left, odd index). The weapon search fills those first. Every other
            // part takes collected[2], [3], … in part order. A part past the end of the list gets
            // null and flies in from the player.
            int src = hand ? (left ? 1 : 0) : next++;
            toward[i] = src < collected.size() ? collected.get(src) : null;
        }
        // partStarts keeps the original positions even after the blocks are broken, so
        // partPosition can still lerp from them.
        System.arraycopy(toward, 0, s.partStarts, 0, BLOCK_COUNT);
        boolean griefing = player.m_9236_().m_46469_().m_46207_(GameRules.f_46132_);
        for (BlockPos pos : toward) {
            if (pos == null) {
                s.blocks.add(null);
                continue;
            }
            BlockState state = player.m_9236_().m_8055_(pos);
            s.blocks.add(state);
            // Each state is recorded even when griefing is off, so the body still looks and hits
            // like its blocks. Only the removal from the world depends on the gamerule.
            if (griefing) player.m_9236_().m_46961_(pos, false);
        }
        s.formTicks = 0;
    }

    /**
     * The blocks to convert when forming: weapon blocks first, then magnetic blocks, and if still
     * short of {@link #BLOCK_COUNT}, any other block that isn't air or tagged as resisting body
     * building (each kept only at random).
     */
    private static List<BlockPos> findBlocksForTransformation(ServerPlayer player) {
        List<BlockPos> poses = new ArrayList<>();
        // Weapon blocks first, for the hands
        List<BlockPos> weaponPoses = findBlocksMatching(player, (state) -> state.m_204336_(ACTagRegistry.MAGNETRON_WEAPONS), (pos) -> false, 2, 1.0F);
        // Magnetic blocks exclude positions already taken as weapons, so the same block is never
        // pulled into two parts.
        List<BlockPos> magnetPoses = findBlocksMatching(player, (state) -> state.m_204336_(ACTagRegistry.MAGNETIC_BLOCKS), weaponPoses::contains, BLOCK_COUNT - 2, 1.0F);
        poses.addAll(weaponPoses);
        poses.addAll(magnetPoses);
        // Not enough found: fill up with any other non-air block that doesn't resist body building
        if (weaponPoses.size() + magnetPoses.size() < BLOCK_COUNT) {
            // The filler pass only runs when the first two passes came up short. It skips
            // everything already chosen, and keeps each candidate with chance 0.3, so the body can
            // still end up with null parts.
            poses.addAll(findBlocksMatching(player, (state) -> !state.m_60795_() && !state.m_204336_(ACTagRegistry.RESISTS_MAGNETRON_BODY_BUILDING), poses::contains, BLOCK_COUNT - weaponPoses.size() - magnetPoses.size(), 0.3F));
        }

        return poses;
    }

    /** Scans outward around the player for matching blocks, keeping each with chance {@code rngDiscard}. */
    private static List<BlockPos> findBlocksMatching(ServerPlayer player, Predicate<BlockState> blockMatch, java.util.function.Predicate<BlockPos> ignoreMatch, int maxDetect, float rngDiscard) {
        List<BlockPos> list = new ArrayList<>();
        net.minecraft.util.RandomSource rand = player.m_217043_();
        BlockPos.MutableBlockPos mutableBlockPos = new BlockPos.MutableBlockPos();
        // Whole horizontal layers are scanned from 3 above the feet down to 4 below (searchY - 1).
        // A far block on a higher layer is found before a near block on a lower one.
        for (int searchY = 4; searchY > -4; searchY--) {
            for (int searchWidth = 0; searchWidth < 15; searchWidth++) {
                // Square rings of growing width around the player. x runs 0, 1, -1, 2, -2, … up to
                // the ring width. For width 1: x=0 visits z=1,-1; x=±1 visits z=0,1,-1. Interior
                // columns only take the two edge z values, so each cell is visited once.
                for (int searchX = 0; searchX <= searchWidth; searchX = searchX > 0 ? -searchX : 1 - searchX) {
                    for (int searchZ = searchX < searchWidth && searchX > -searchWidth ? searchWidth : 0; searchZ <= searchWidth; searchZ = searchZ > 0 ? -searchZ : 1 - searchZ) {
                        mutableBlockPos.m_122154_(player.m_20183_(), searchX, searchY - 1, searchZ);
                        // The mutable position is reused, so only immutable copies are compared
                        // and stored. list.contains and ignoreMatch then compare coordinates.
                        if (blockMatch.test(player.m_9236_().m_8055_(mutableBlockPos)) && !list.contains(mutableBlockPos.m_7949_()) && !ignoreMatch.test(mutableBlockPos.m_7949_()) && rand.m_188501_() < rngDiscard) {
                            list.add(mutableBlockPos.m_7949_());
                            if (list.size() >= maxDetect) return list;
                        }
                    }
                }
            }
        }
        return list;
    }

    private static void setFormed(ServerPlayer player, State s, boolean formed) {
        s.formed = formed;
        s.pose = MagnetronEntity.AttackPose.NONE;
        s.settledPose = MagnetronEntity.AttackPose.NONE;
        s.poseProgress = POSE_TIME;
        s.poseTicks = 0;
        s.hitThisPose.clear();
        if (!formed) {
            s.formTicks = 0;
            s.blocks.clear();
            s.poses.clear();
        }
        // The bigger body carries more life and shrugs off knockback - both granted while
        // assembled, both stripped on dismantle.
        net.minecraft.world.entity.ai.attributes.AttributeInstance health = player.m_21051_(Attributes.f_22276_);
        net.minecraft.world.entity.ai.attributes.AttributeInstance kb = player.m_21051_(Attributes.f_22278_);
        // Remove by id before adding, so repeated calls never stack the bonus or add a modifier
        // that is already applied.
        if (health != null) {
            health.m_22120_(FORMED_HEALTH_ID);
            if (formed) health.m_22118_(new net.minecraft.world.entity.ai.attributes.AttributeModifier(
                    FORMED_HEALTH_ID, "acmorph magnetron formed health", FORMED_BONUS_HEALTH,
                    net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADDITION));
        }
        if (kb != null) {
            kb.m_22120_(FORMED_KB_ID);
            if (formed) kb.m_22118_(new net.minecraft.world.entity.ai.attributes.AttributeModifier(
                    FORMED_KB_ID, "acmorph magnetron formed kb", FORMED_KNOCKBACK_RESIST,
                    net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADDITION));
        }
        // Refill to the new maximum health
        player.m_21153_(player.m_21233_());
        player.m_6210_();
    }

    private static void dropBlocks(ServerPlayer player, State s, boolean requireGrief) {
        Level level = player.m_9236_();
        boolean world = level.m_46469_().m_46207_(GameRules.f_46132_);
        MagnetronJoint[] joints = MagnetronJoint.values();
        for (int i = 0; i < s.blocks.size(); i++) {
            BlockState blockState = s.blocks.get(i);
            // Dismantling drops blocks only under the same griefing gamerule that let forming
            // remove them. With the rule off, nothing was taken from the world and nothing is put
            // back, so a form/dismantle cycle never creates blocks.
            if (blockState == null || (requireGrief && !world)) continue;
            // The clamp keeps any index past the joint list on the last joint.
            MagnetronJoint joint = joints[Math.min(i / 2, joints.length - 1)];
            boolean left = i % 2 == 1;
            Vec3 pos = jointBase(joint, left).m_82524_((float) Math.toRadians(-player.f_20883_));
            BlockPos blockpos = BlockPos.m_274446_(player.m_20182_().m_82549_(pos).m_82520_(0, s.formed ? FORMED_LIFT : 0, 0));
            // Climbs to the first air block, stopping at the build height limit, so the falling
            // block never spawns inside terrain.
            while (!level.m_8055_(blockpos).m_60795_() && blockpos.m_123342_() < level.m_151558_()) {
                blockpos = blockpos.m_7494_(); // move up to the first air block
            }
            FallingBlockEntity.m_201971_(level, blockpos, blockState);
        }
        s.blocks.clear();
        s.poses.clear();
    }

    /**
     * Resting offset of a joint from the assembled core, before body yaw. Left-side parts mirror
     * the x offset.
     */
    private static Vec3 jointBase(MagnetronJoint joint, boolean left) {
        Vec3 p = switch (joint) {
            case KNEE -> new Vec3(0.5, -1.5, 0.0);
            case FOOT -> new Vec3(0.5, -3.0, 0.0);
            case SHOULDER -> new Vec3(1.0, 0.5, 0.0);
            case ELBOW -> new Vec3(1.5, -0.5, 0.2F);
            case HAND -> new Vec3(1.5, -1.5, 0.4F);
        };
        return left ? new Vec3(-p.f_82479_, p.f_82480_, p.f_82481_) : p;
    }

    // --- death ---

    /** Player died: leave a heart of iron behind and drop any assembled body. */
    public static void onDeath(ServerPlayer player, DamageSource damageSource) {
        Level level = player.m_9236_();
        // Place the heart at the first replaceable block at or above the player
        BlockPos pos = player.m_20183_();
        // Climbs to the first replaceable block, so the heart never overwrites a solid block under
        // the player.
        while (!level.m_8055_(pos).m_247087_() && pos.m_123342_() < level.m_151558_()) {
            pos = pos.m_7494_();
        }
        level.m_46597_(pos, ACBlockRegistry.HEART_OF_IRON.get().m_49966_()
                .m_61124_(HeartOfIronBlock.f_55923_, player.m_6350_().m_122434_()));
        // Any assembled body falls apart
        State s = STATES.get(player.m_20148_());
        if (s != null && s.formed) {
            // Called while s.formed is still true, so the blocks drop from the lifted core height.
            dropBlocks(player, s, true);
            s.formed = false;
            s.formTicks = 0;
            s.pose = MagnetronEntity.AttackPose.NONE;
            s.settledPose = MagnetronEntity.AttackPose.NONE;
            s.poseProgress = POSE_TIME;
            s.poseTicks = 0;
            s.hitThisPose.clear();
            broadcastState(player, s);
        }
    }

    // --- network sync ---

    private static void broadcastState(ServerPlayer player, State s) {
        MorphNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player), stateMessage(player.m_20148_(), s));
    }

    public static void syncTo(ServerPlayer viewer, ServerPlayer about) {
        State s = STATES.get(about.m_20148_());
        // Only formed players are sent. An absent or unformed state reads the same as the client
        // default.
        if (s == null || !s.formed) return; // otherwise, the default state already reads fine
        MorphNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> viewer), stateMessage(about.m_20148_(), s));
    }

    private static MagnetronStateMessage stateMessage(UUID player, State s) {
        return new MagnetronStateMessage(player, s.formed, s.pose.ordinal(), writeBlockStates(s.blocks), writeBlockPoses(s.poses));
    }

    /** The block list's wire encoding: a ListTag of block states ({@code BlockData}); null slots are
     *  written as a placeholder block. */
    private static CompoundTag writeBlockStates(List<BlockState> list) {
        CompoundTag tag = new CompoundTag();
        ListTag listTag = new ListTag();
        // Null parts are written as a placeholder block so the list index still matches the part
        // index on the receiving side.
        for (BlockState state : list) listTag.add(NbtUtils.m_129202_(state != null ? state : Blocks.f_50069_.m_49966_()));
        tag.m_128365_("BlockData", listTag);
        return tag;
    }

    /** The pulled-in positions' wire encoding, same shape ({@code BlockPos} list). */
    private static CompoundTag writeBlockPoses(List<BlockPos> list) {
        CompoundTag tag = new CompoundTag();
        ListTag listTag = new ListTag();
        for (BlockPos pos : list) listTag.add(NbtUtils.m_129224_(pos));
        tag.m_128365_("BlockPos", listTag);
        return tag;
    }

    // --- cleanup ---

    /** Morph set changed / player left: strip the formed bonuses, drop any assembled body. */
    public static void clear(ServerPlayer player) {
        // Removed first, so any later state() call starts from a fresh State.
        State s = STATES.remove(player.m_20148_());
        if (s == null) return;
        if (s.formed) {
            dropBlocks(player, s, true);
            // dropBlocks no-ops under non-griefing gamerules; the set change wins regardless
            s.formed = false;
        }
        net.minecraft.world.entity.ai.attributes.AttributeInstance health = player.m_21051_(Attributes.f_22276_);
        if (health != null) health.m_22120_(FORMED_HEALTH_ID);
        net.minecraft.world.entity.ai.attributes.AttributeInstance kb = player.m_21051_(Attributes.f_22278_);
        if (kb != null) kb.m_22120_(FORMED_KB_ID);
        // Health is only lowered when it is above the new maximum. It is never raised.
        if (player.m_21223_() > player.m_21233_()) player.m_21153_(player.m_21233_());
        MorphNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new MagnetronStateMessage(player.m_20148_(), false, MagnetronEntity.AttackPose.NONE.ordinal(), new CompoundTag(), new CompoundTag()));
    }

    /** Forget a player's state without touching the player. */
    public static void clear(UUID player) {
        STATES.remove(player);
    }
}
