package com.talmetix.acmorph.server;

import com.github.alexmodguy.alexscaves.AlexsCaves;
import com.github.alexmodguy.alexscaves.server.entity.ACEntityRegistry;
import com.github.alexmodguy.alexscaves.server.entity.item.CrushedBlockEntity;
import com.github.alexmodguy.alexscaves.server.entity.item.FallingTreeBlockEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.AtlatitanEntity;
import com.github.alexmodguy.alexscaves.server.entity.util.LuxtructosaurusLegSolver;
import com.github.alexmodguy.alexscaves.server.entity.util.MovingBlockData;
import com.github.alexmodguy.alexscaves.server.misc.ACMath;
import com.github.alexmodguy.alexscaves.server.misc.ACSoundRegistry;
import com.github.alexmodguy.alexscaves.server.misc.ACTagRegistry;
import com.talmetix.acmorph.MorphEntities;
import com.talmetix.acmorph.MorphQuery;
import com.talmetix.acmorph.MorphType;
import com.talmetix.acmorph.SauropodBodyYaw;
import com.talmetix.acmorph.entity.MorphSauropodPartEntity;
import com.talmetix.acmorph.entity.MorphShakerEntity;
import com.talmetix.acmorph.network.AtlatitanStateMessage;
import com.talmetix.acmorph.network.MorphNetwork;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.network.PacketDistributor;

/**
 * Server-side abilities, animations and body part chain of the Atlatitan morph.
 */
public final class AtlatitanAbilities {

    /** Animation ids. */
    public static final int ANIM_NONE = 0;
    /**
     * These ids are sent as the animation pulse in AtlatitanStateMessage.
     */
    public static final int ANIM_SPEAK = 1;
    public static final int ANIM_STOMP = 2;
    public static final int ANIM_LEFT_KICK = 3;
    public static final int ANIM_RIGHT_KICK = 4;
    public static final int ANIM_LEFT_WHIP = 5;
    public static final int ANIM_RIGHT_WHIP = 6;
    public static final int ANIM_EAT_LEAVES = 7;

    /**
     * Lengths are in ticks, and an animation ends once animTicks reaches its length.
     */
    private static final int SPEAK_TIME = 15;
    private static final int STOMP_TIME = 50;
    private static final int KICK_TIME = 20;
    private static final int WHIP_TIME = 40;
    private static final int EAT_LEAVES_TIME = 100;

    /** Body parts: 3 neck + head + 3 tail. */
    public static final int PART_COUNT = 7;
    public static final int PART_NECK_1 = 0;
    public static final int PART_NECK_2 = 1;
    public static final int PART_NECK_3 = 2;
    public static final int PART_HEAD = 3;
    public static final int PART_TAIL_1 = 4;
    public static final int PART_TAIL_2 = 5;
    public static final int PART_TAIL_3 = 6;

    /** Stomp meter regained per tick. */
    private static final float METER_PER_TICK = 0.0025F;
    /** Impact frame of the stomp animation (50 tick anim * 0.6). */
    private static final int STOMP_FRAME = 30;
    /** Radius of the stomp crush ring. */
    private static final int STOMP_RING_WIDTH = 15;
    /** CrushedBlockEntity.setDropChance chance to drop the crushed blocks. */
    private static final float STOMP_DROP_CHANCE = 1f;
    private static final float STOMP_SHAKE = 4f;
    /** Layers above the feet that the stomp crushes. */
    private static final int STOMP_CRUSH_HEIGHT = 6;
    /** Impact frame of the kick animation (20 tick anim * 0.4). */
    private static final int KICK_FRAME = 8;
    private static final float KICK_RADIUS = 8f;
    private static final float KICK_MULTIPLIER = 0.8f;
    /** Forward offset of the kick's hit center. */
    private static final float KICK_FORWARD = 4f;
    private static final float KICK_HEIGHT = 2f;
    /** Tail whip contact window within the whip animation. */
    private static final int WHIP_WINDOW_START = 21;
    private static final int WHIP_WINDOW_END = 29;
    private static final float WHIP_RADIUS = 12f;
    private static final float MELEE_KNOCKBACK = 1f;
    /** Extra reach padding when picking an attack target. */
    private static final double MELEE_START_PAD = 10.0;
    /** Extra padding when picking a target, and the largest gap to it that allows a kick. */
    private static final double KICK_START_PAD = 4;
    /** Eat animation tick at which the target block is stripped. */
    private static final int EAT_STRIP_TICK = 20;
    private static final double EAT_REACH = 14;
    /** Passive healing while in Atlatitan form. */
    private static final int HEAL_INTERVAL = 100;
    private static final float HEAL_AMOUNT = 2f;

    /** Footstep sound and shake. */
    private static final float STEP_VOLUME = 2f;
    private static final float STEP_SHAKE = 1f;
    private static final int STEP_SOUND_COOLDOWN = 5;

    /** Multiplier for projectile damage taken. */
    private static final float PROJECTILE_REDUCTION = 0.75f;

    private static final class State {
        int anim = ANIM_NONE;
        int animTicks;
        float meter;
        /** Targeted eat_leaves block, retained until the animation ends. */
        @Nullable BlockPos eatingPos;
        boolean eaten;
        int stepSoundCooldown;
        /** Decaying camera shake amount. */
        float screenShake;
        /** Ring buffer of past body yaws, read by the neck and tail. */
        final float[] yawBuffer = new float[128];
        /**
         * -1 marks a buffer that has never been written; the first tickPartChain seeds it.
         */
        int yawPointer = -1;
        final LuxtructosaurusLegSolver legSolver = new LuxtructosaurusLegSolver(
                0.2f, 2f, 1.2f, 1.9f, 2f);
        /** Arm-lift amount, 0..5. */
        float raiseArmsAmount;
        float neckXRot, neckYRot;
        float tailXRot, tailYRot;
        /** Body yaw frozen at whip start. */
        float lastYawBeforeWhip;
        boolean whipYawCaptured;
        float spinYaw;
        /** Part centers in world space (entry = part index), filled every tick. */
        final Vec3[] partCenters = new Vec3[PART_COUNT];
        /**
         * -1 means no proxy entity yet.
         */
        final int[] partIds = new int[PART_COUNT];
        {
            Arrays.fill(partIds, -1);
        }
        /** Entity id of the screen-shake proxy. */
        int shakerId = -1;
        /** Last meter value sent to the client. */
        float syncedMeter = -1f;
    }

    private static final Map<UUID, State> STATES = new ConcurrentHashMap<>();

    private AtlatitanAbilities() {
    }

    /**
     * The state is created on first use. The query methods use get, so they never create one.
     */
    private static State state(ServerPlayer player) {
        return STATES.computeIfAbsent(player.m_20148_(), id -> new State());
    }

    public static float meter(ServerPlayer player) {
        return state(player).meter;
    }

    /** True while stomping or during a kick or whip. */
    public static boolean isRooted(UUID player) {
        State state = STATES.get(player);
        return state != null && (state.anim == ANIM_STOMP || isSteeringAnim(state.anim));
    }

    /** Ticks into the stomp animation, or -1 while the stomp animation is not playing. */
    public static int stompTick(UUID player) {
        State state = STATES.get(player);
        return state != null && state.anim == ANIM_STOMP ? state.animTicks : -1;
    }

    /** True during a kick or whip. */
    public static boolean isTurningFast(UUID player) {
        State state = STATES.get(player);
        return state != null && isSteeringAnim(state.anim);
    }

    private static boolean isSteeringAnim(int anim) {
        return anim == ANIM_LEFT_KICK || anim == ANIM_RIGHT_KICK
                || anim == ANIM_LEFT_WHIP || anim == ANIM_RIGHT_WHIP;
    }

    /** World-space center of a body part, or null if unknown. */
    @Nullable
    public static Vec3 partCenter(Player player, int index) {
        State state = STATES.get(player.m_20148_());
        // Entries are null until the first tickPartChain.
        if (state == null || index < 0 || index >= PART_COUNT) return null;
        return state.partCenters[index];
    }

    /** Ambient call, started only from idle (no interrupt). */
    public static void tryAmbientSpeak(ServerPlayer player) {
        if (MorphManager.getType(player) != MorphType.ATLATITAN) return;
        State state = state(player);
        if (state.anim != ANIM_NONE) return;

        startAnim(player, state, ANIM_SPEAK);
    }

    /** The user's own action takes priority over the ambient call. */
    private static void interruptSpeak(ServerPlayer player, State state) {
        // Only the ambient call can be interrupted; any other running animation makes the caller's
        // request fail.
        if (state.anim != ANIM_SPEAK) return;

        state.anim = ANIM_NONE;
        state.animTicks = 0;
        sync(player, state, ANIM_NONE);
    }

    /** Melee strike: sometimes a kick if something is close, otherwise a tail whip. */
    public static void requestAttack(ServerPlayer player) {
        if (MorphManager.getType(player) != MorphType.ATLATITAN) return;
        State state = state(player);
        interruptSpeak(player, state);
        if (state.anim != ANIM_NONE) return;

        // The search range is the player's width plus 14 (10 + 4).
        LivingEntity target = MorphTargets.pickAimedTarget(player,
                player.m_20205_() + MELEE_START_PAD + KICK_START_PAD);
        // This is the gap between hitboxes: the distance minus both widths.
        double reach = target == null ? Double.MAX_VALUE
                : player.m_20270_(target) - player.m_20205_() - target.m_20205_();

        int anim;
        SoundEvent voice;
        // With no target, reach stays at Double.MAX_VALUE, so the attack is always a whip.
        // Otherwise a kick needs a 50% roll and a gap under 4.
        if (player.m_217043_().m_188501_() < 0.5f && reach < KICK_START_PAD) {
            anim = player.m_217043_().m_188499_() ? ANIM_LEFT_KICK : ANIM_RIGHT_KICK;
            voice = ACSoundRegistry.ATLATITAN_KICK.get();
        } else {
            anim = player.m_217043_().m_188499_() ? ANIM_RIGHT_WHIP : ANIM_LEFT_WHIP;
            voice = ACSoundRegistry.ATLATITAN_TAIL.get();
            // Freeze the body yaw the whip spins around.
            captureWhipPivot(player, state);
        }

        // The pivot was captured before the animation starts, so it holds the yaw from before the
        // whip.
        startAnim(player, state, anim);
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), voice,
                SoundSource.HOSTILE, 3f, player.m_6100_());
    }

    /** Stomp: requires a full meter and needs no enemy target. */
    public static void requestStomp(ServerPlayer player) {
        if (MorphManager.getType(player) != MorphType.ATLATITAN) return;
        State state = state(player);
        interruptSpeak(player, state);
        // The meter is spent only once the stomp actually starts.
        if (state.anim != ANIM_NONE || state.meter < 1f) return;

        state.meter = 0f;
        startAnim(player, state, ANIM_STOMP);
        // Stomp crush ring is driven by the tick loop at STOMP_FRAME.
    }

    /** Eats a nearby nibble-tagged block, on a cooldown. */
    public static void requestEat(ServerPlayer player) {
        if (MorphManager.getType(player) != MorphType.ATLATITAN) return;
        State state = state(player);
        interruptSpeak(player, state);
        if (state.anim != ANIM_NONE) return;

        BlockPos target = findNibbleTarget(player);
        // Because of the || order, the cooldown is spent only when a target block was found.
        if (target == null || !MorphCooldowns.tryUse(player, "atlatitan_eat", 120)) return;

        state.eatingPos = target;
        state.eaten = false;
        startAnim(player, state, ANIM_EAT_LEAVES);
    }

    /** Nearest block on the relicheirus_nibbles tag around the eyes, within the eat reach. */
    @Nullable
    private static BlockPos findNibbleTarget(ServerPlayer player) {
        BlockPos eyes = BlockPos.m_274446_(player.m_146892_());
        int radius = Mth.m_14165_(EAT_REACH);
        BlockPos best = null;
        double bestDist = Double.MAX_VALUE;
        // The cube is 29 blocks on a side (radius 14), about 24,000 positions per request. The
        // reach test drops its corners.
        for (BlockPos pos : BlockPos.m_121940_(
                eyes.m_7918_(-radius, -radius, -radius), eyes.m_7918_(radius, radius, radius))) {
            if (!player.m_9236_().m_8055_(pos).m_204336_(ACTagRegistry.RELICHEIRUS_NIBBLES)) continue;
            double dist = pos.m_203193_(player.m_146892_());
            // The comparison is squared: 14 * 14 = 196.
            if (dist < bestDist && dist <= EAT_REACH * EAT_REACH) {
                bestDist = dist;
                // The iterated position object is reused between iterations, so a copy is kept.
                best = pos.m_7949_();
            }
        }
        return best;
    }

    public static void tick(ServerPlayer player) {
        State state = state(player);
        if (state.meter < 1f) {
            // From empty, the meter needs 400 ticks to fill.
            state.meter = Math.min(state.meter + METER_PER_TICK, 1f);
        }

        if (state.screenShake > 0f) {
            // A stomp's shake of 4 decays to 0 in 14 ticks.
            state.screenShake = Math.max(0f, state.screenShake - 0.3f);
        }
        // This heals 2 whenever the tick counter is a multiple of 100, and only below max health.
        if (player.f_19797_ % HEAL_INTERVAL == 0 && player.m_21223_() < player.m_21233_()) {
            player.m_5634_(HEAL_AMOUNT);
        }
        if (state.stepSoundCooldown > 0) state.stepSoundCooldown--;

        // Order matters here. Hits in tickAnim read part centers from the previous tick's
        // tickPartChain, and ensureProxies places new parts at the centers just computed.
        tickAnim(player, state);
        // Ticks 26 to 34 of the stomp hold a shake of at least 2 around the impact frame.
        if (state.anim == ANIM_STOMP && state.animTicks > STOMP_FRAME - 5 && state.animTicks < STOMP_FRAME + 5) {
            shake(player, state, 2f);
        }
        tickPartChain(player, state);
        ensureProxies(player, state);

        // Sync the meter when it reaches or leaves full, or moves by more than 0.05.
        boolean edge = (state.meter >= 1f) != (state.syncedMeter >= 1f);
        // syncedMeter starts at -1, so the first tick always sends. At 0.0025 per tick, a change
        // over 0.05 takes about 20 ticks, so a refilling meter is sent roughly that often. It is
        // also sent when it becomes full or drops below full, and to a new rider on its first tick.
        if (edge || Math.abs(state.meter - state.syncedMeter) > 0.05f
                || player.m_146895_() instanceof ServerPlayer && !AtlatitanRiding.isRidden(player)) {
            state.syncedMeter = state.meter;
            AtlatitanStateMessage meterUpdate =
                    new AtlatitanStateMessage(player.m_20148_(), ANIM_NONE, state.meter, null);
            MorphNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), meterUpdate);
            if (player.m_146895_() instanceof ServerPlayer rider) {
                // A player riding the morph gets the meter too.
                MorphNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> rider), meterUpdate);
            }
        }
    }

    private static void startAnim(ServerPlayer player, State state, int anim) {
        state.anim = anim;
        state.animTicks = 0;
        sync(player, state, anim);
    }

    private static int animLength(int anim) {
        return switch (anim) {
            case ANIM_SPEAK -> SPEAK_TIME;
            case ANIM_STOMP -> STOMP_TIME;
            case ANIM_LEFT_KICK, ANIM_RIGHT_KICK -> KICK_TIME;
            case ANIM_LEFT_WHIP, ANIM_RIGHT_WHIP -> WHIP_TIME;
            case ANIM_EAT_LEAVES -> EAT_LEAVES_TIME;
            default -> 0;
        };
    }

    private static void tickAnim(ServerPlayer player, State state) {
        if (state.anim == ANIM_NONE) return;
        state.animTicks++;
        int tick = state.animTicks;
        // The whip deals the full attack value and a kick 0.8 of it, so attack 10 gives a kick of
        // 8.
        float attack = (float) player.m_21133_(Attributes.f_22281_);

        switch (state.anim) {
            case ANIM_SPEAK -> {
                if (tick == 2) {
                    player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                            ACSoundRegistry.ATLATITAN_IDLE.get(), SoundSource.NEUTRAL, 1f, player.m_6100_());
                }
            }
            case ANIM_STOMP -> {
                if (tick == STOMP_FRAME) {
                    player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                            ACSoundRegistry.ATLATITAN_STOMP.get(), SoundSource.HOSTILE, 3f, 1f);
                    shake(player, state, STOMP_SHAKE);
                    crushBlocksInRing(player, STOMP_RING_WIDTH,
                            player.m_146903_(), player.m_146907_(), STOMP_DROP_CHANCE);
                }
            }
            case ANIM_LEFT_KICK, ANIM_RIGHT_KICK -> {
                if (tick == KICK_FRAME) {
                    // Before rotation by body yaw, a left kick is offset +2 sideways and a right
                    // kick -2.
                    float side = state.anim == ANIM_RIGHT_KICK ? -2f : 2f;
                    Vec3 armPos = player.m_20182_().m_82549_(rotateOffsetVec(
                            new Vec3(side, KICK_HEIGHT, KICK_FORWARD), 0f, bodyYaw(player, state)));
                    hurtEntitiesAround(player, armPos, KICK_RADIUS, attack * KICK_MULTIPLIER, MELEE_KNOCKBACK);
                }
            }
            case ANIM_LEFT_WHIP, ANIM_RIGHT_WHIP -> {
                // The window is inclusive, so hits are tried on 9 ticks, 21 to 29. Knockback
                // follows only when hurt returns true.
                if (tick >= WHIP_WINDOW_START && tick <= WHIP_WINDOW_END) {
                    // This is null until tickPartChain has run once, and the whip then misses.
                    Vec3 tail2 = state.partCenters[PART_TAIL_2];
                    if (tail2 != null) {
                        // The hit is centered 0.75 below tail segment 2.
                        hurtEntitiesAround(player, tail2.m_82492_(0, 0.75, 0), WHIP_RADIUS, attack, MELEE_KNOCKBACK);
                    }
                }
            }
            case ANIM_EAT_LEAVES -> {
                if (tick == EAT_STRIP_TICK && !state.eaten) {
                    state.eaten = true;
                    stripLeaves(player, state);
                }
            }
            default -> { }
        }

        // Hits are checked before this end test, so an event on the last tick still fires. Unknown
        // ids have length 0 and end after one tick. Clearing whipYawCaptured lets the next whip
        // capture a fresh pivot.
        if (tick >= animLength(state.anim)) {
            state.anim = ANIM_NONE;
            state.animTicks = 0;
            state.eatingPos = null;
            state.eaten = false;
            state.whipYawCaptured = false;
        }
    }

    /** Plays the break effect on the targeted block without drops, then puts the block back. */
    private static void stripLeaves(ServerPlayer player, State state) {
        BlockPos target = state.eatingPos;
        if (target == null) return;
        BlockState back = player.m_9236_().m_8055_(target);
        // This is checked again because the block may have changed since requestEat picked it.
        if (!back.m_204336_(ACTagRegistry.RELICHEIRUS_NIBBLES)) return;
        // Destroying without drops plays the break effect, and the original state is then set back
        // with flag 3 so clients see it restored.
        player.m_9236_().m_46953_(target, false, player);
        player.m_9236_().m_7731_(target, back, 3);
    }

    /**
     * Removes the blocks in a disc of the given width around the player, up to
     * STOMP_CRUSH_HEIGHT layers above the feet, and spawns them as
     * CrushedBlockEntity batches. Unmoveable, air, replaceable and too
     * explosion-resistant blocks are skipped.
     */
    private static void crushBlocksInRing(ServerPlayer player, int width,
                                          int ringStartX, int ringStartZ, float dropChance) {
        Level level = player.m_9236_();
        // With mob griefing denied, no block is removed or spawned.
        if (!ForgeEventFactory.getMobGriefingEvent(level, player)) return;
        BlockPos.MutableBlockPos mutableBlockPos = new BlockPos.MutableBlockPos();
        int feetY = player.m_20183_().m_123342_();
        BlockPos center = new BlockPos(ringStartX, feetY, ringStartZ);
        for (int y = 0; y <= STOMP_CRUSH_HEIGHT; y++) {
            List<MovingBlockData> dataPerYLevel = new ArrayList<>();
            int currentBlocksInChunk = 0;
            // The loop spans one block past the width on each side of the player's block, and the
            // distance test trims it to a disc. The two agree only while ringStartX and ringStartZ
            // are the player's block coordinates, as in the stomp call.
            for (int i = -width - 1; i <= width + 1; i++) {
                for (int j = -width - 1; j <= width + 1; j++) {
                    mutableBlockPos.m_122178_(player.m_146903_() + i, feetY + y, player.m_146907_() + j);
                    // This roots the squared distance to the center, so with width 15 each layer
                    // is a disc of radius 15.
                    double dist = Math.sqrt(mutableBlockPos.m_123331_(center.m_6630_(y)));
                    if (dist > width || !level.m_46749_(mutableBlockPos)) {
                        continue;
                    }
                    BlockState blockState = level.m_8055_(mutableBlockPos);
                    if (blockState.m_204336_(ACTagRegistry.UNMOVEABLE) || blockState.m_60795_()
                            || blockState.m_247087_()
                            || blockState.m_60734_().m_7325_()
                            > AlexsCaves.COMMON_CONFIG.atlatitanMaxExplosionResistance.get()) {
                        continue;
                    }
                    BlockEntity te = level.m_7702_(mutableBlockPos);
                    // The mutable position is reused by the loop, so an immutable copy relative to
                    // the ring center is stored.
                    BlockPos offset = mutableBlockPos.m_7949_().m_121996_(center);
                    dataPerYLevel.add(new MovingBlockData(blockState, blockState.m_60808_(level, mutableBlockPos),
                            offset, te == null ? null : te.m_187482_()));
                    // Full batches spawn as they fill, with a placement cooldown of 10 ticks
                    if (currentBlocksInChunk < 16) {
                        currentBlocksInChunk++;
                    } else {
                        spawnCrushedBlock(level, center.m_6630_(y), dataPerYLevel, dropChance, 10);
                        dataPerYLevel = new ArrayList<>();
                        currentBlocksInChunk = 0;
                    }
                    // The block is recorded before it is replaced with air, so its state and block
                    // entity data travel with the batch.
                    level.m_46597_(mutableBlockPos, Blocks.f_50016_.m_49966_());
                }
            }
            // leftover blocks of this y level spawn with a placement cooldown of 1
            if (!dataPerYLevel.isEmpty()) {
                spawnCrushedBlock(level, center.m_6630_(y), dataPerYLevel, dropChance, 1);
            }
        }
    }

    private static void spawnCrushedBlock(Level level, BlockPos at, List<MovingBlockData> data,
                                          float dropChance, int placementCooldown) {
        CrushedBlockEntity crushed = ACEntityRegistry.CRUSHED_BLOCK.get().m_20615_(level);
        if (crushed == null) return;
        crushed.m_20219_(Vec3.m_82512_(at));
        crushed.setAllBlockData(FallingTreeBlockEntity.createTagFromData(data));
        crushed.setPlacementCooldown(placementCooldown);
        crushed.setDropChance(dropChance);
        level.m_7967_(crushed);
    }

    /**
     * Shared damage for kicks and whips: hurts and knocks back living entities
     * within the radius, skipping the player, allies and other Atlatitans.
     */
    private static void hurtEntitiesAround(ServerPlayer player, Vec3 center, float radius,
                                           float damageAmount, float knockbackAmount) {
        AABB aabb = new AABB(center.m_82492_(radius, radius, radius), center.m_82520_(radius, radius, radius));
        DamageSource damageSource = player.m_269291_().m_269075_(player);
        for (LivingEntity living : player.m_9236_().m_6443_(LivingEntity.class, aabb, EntitySelector.f_20406_)) {
            if (living.m_7306_(player) || living.m_7307_(player) || living instanceof AtlatitanEntity
                    || living instanceof Player p && MorphQuery.getType(p) == MorphType.ATLATITAN) {
                continue;
            }
            // The box is a cube, and this trims hits to a sphere of the radius.
            if (living.m_20275_(center.f_82479_, center.f_82480_, center.f_82481_) > radius * radius) {
                continue;
            }
            if (living.m_6469_(damageSource, damageAmount)) {
                // Passing the direction from the target toward the center pushes the target away
                // from the hit center.
                living.m_147240_(knockbackAmount, center.f_82479_ - living.m_20185_(),
                        center.f_82481_ - living.m_20189_());
            }
        }
    }

    /** Reduces projectile damage taken. */
    public static float scaleIncomingDamage(DamageSource source, float amount) {
        // For example, 8 projectile damage becomes 6.
        return source.m_269533_(DamageTypeTags.f_268524_)
                ? amount * PROJECTILE_REDUCTION : amount;
    }

    /** Footstep sound and camera shake, rate-limited. */
    public static void onFootPlant(ServerPlayer player) {
        State state = STATES.get(player.m_20148_());
        // This uses get rather than state(), so footsteps never create a state; it acts only on
        // ground.
        if (state == null || state.stepSoundCooldown > 0 || !player.m_20096_()) return;
        state.stepSoundCooldown = STEP_SOUND_COOLDOWN;
        // No step sound while a stronger shake is running.
        if (state.screenShake <= 1f) {
            player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    ACSoundRegistry.ATLATITAN_STEP.get(), SoundSource.NEUTRAL, STEP_VOLUME, 1f);
        }
        shake(player, state, STEP_SHAKE);
    }

    /** Raises the decaying camera shake and forwards it to the shaker proxy. */
    private static void shake(ServerPlayer player, State state, float amount) {
        // The stored shake keeps the larger value, but the proxy gets the new amount even when it
        // is weaker.
        state.screenShake = Math.max(state.screenShake, amount);
        if (player.m_9236_() instanceof ServerLevel level
                && level.m_6815_(state.shakerId) instanceof MorphShakerEntity shaker) {
            shaker.shake(amount);
        }
    }

    /**
     * Current body yaw. During a whip the body spins away from the frozen pivot
     * and then turns back to it.
     */
    private static float bodyYaw(ServerPlayer player, State state) {
        boolean whip = state.anim == ANIM_LEFT_WHIP || state.anim == ANIM_RIGHT_WHIP;
        if (!whip) {
            float yaw = SauropodBodyYaw.advance(player, isSteeringAnim(state.anim));
            state.spinYaw = yaw;
            return yaw;
        }
        // Once whipYawCaptured is set, repeated calls change nothing.
        captureWhipPivot(player, state);
        float negative = state.anim == ANIM_RIGHT_WHIP ? -1f : 1f;
        float target = 0f;
        // after tick 10 the spin target grows by 230 degrees per 30 ticks
        if (state.animTicks > 10) {
            // At tick 30 the target is 20 / 30 * 230, about 153 degrees.
            target = (state.animTicks - 10) / 30f * 230f;
        }
        if (state.animTicks > 30) {
            // This turns at most 15 degrees per tick on the way back, against 90 during the spin.
            state.spinYaw = Mth.m_14148_(state.spinYaw, state.lastYawBeforeWhip, 15f); // gradual turn back to the pivot
        } else {
            state.spinYaw = Mth.m_14148_(state.spinYaw, state.lastYawBeforeWhip + negative * target, 90f);
        }
        return state.spinYaw;
    }

    /** Freezes the body yaw once at whip start. */
    private static void captureWhipPivot(ServerPlayer player, State state) {
        if (state.whipYawCaptured) return;
        state.whipYawCaptured = true;
        // This advances SauropodBodyYaw without steering, and the spin starts from that same yaw.
        state.lastYawBeforeWhip = SauropodBodyYaw.advance(player, false);
        state.spinYaw = state.lastYawBeforeWhip;
    }

    /** Updates the neck and tail rotations and the world-space part centers. */
    private static void tickPartChain(ServerPlayer player, State state) {
        float bodyYaw = bodyYaw(player, state);
        boolean raising = state.anim == ANIM_LEFT_KICK || state.anim == ANIM_RIGHT_KICK
                || state.anim == ANIM_STOMP;
        // This moves 1 per tick, so a full raise or lowering takes 5 ticks.
        state.raiseArmsAmount = Mth.m_14036_(state.raiseArmsAmount + (raising ? 1f : -1f), 0f, 5f);

        // The first pass seeds the whole buffer with the current yaw, so reads 10 and 20 ticks
        // back do not pull the neck and tail toward yaw 0.
        if (state.yawPointer == -1) Arrays.fill(state.yawBuffer, bodyYaw);
        state.yawPointer++;
        if (state.yawPointer == state.yawBuffer.length) state.yawPointer = 0;
        state.yawBuffer[state.yawPointer] = bodyYaw;

        boolean whip = state.anim == ANIM_LEFT_WHIP || state.anim == ANIM_RIGHT_WHIP;
        // A whip turns at 60 degrees per tick after the steering bonus, a kick at 40, and anything
        // else at 10.
        float neckRotateSpeed = whip ? 30f : 10f;
        float tailRotateSpeed = whip ? 30f : 10f;
        if (isSteeringAnim(state.anim)) {
            neckRotateSpeed += 30f;
            tailRotateSpeed += 30f;
        }

        state.neckXRot = wrapPartDegrees(Mth.m_14148_(state.neckXRot, targetNeckXRot(player, state), neckRotateSpeed));
        state.neckYRot = wrapPartDegrees(Mth.m_14148_(state.neckYRot, targetNeckYRot(player, state, bodyYaw), neckRotateSpeed));
        state.tailXRot = wrapPartDegrees(Mth.m_14148_(state.tailXRot, targetTailXRot(state), tailRotateSpeed));
        state.tailYRot = wrapPartDegrees(Mth.m_14148_(state.tailYRot, targetTailYRot(state, bodyYaw), tailRotateSpeed));

        state.legSolver.update(player, bodyYaw, 1f);
        // This is half the player's height, lowered by the leg solver offset.
        Vec3 center = player.m_20182_().m_82520_(0, player.m_20206_() * 0.5f - legSolverBodyOffset(state), 0);
        // The neck rotation is split into 4 steps and the tail into 3. Each segment adds one step,
        // so the head and the last tail segment carry the full rotation.
        float headXStep = state.neckXRot / 4f;
        float headYStep = state.neckYRot / 4f;
        float tailXStep = state.tailXRot / 3f;
        float tailYStep = state.tailYRot / 3f;

        float neckAdditionalY = 0f;
        float neckAdditionalZ = 0f;
        if (state.anim == ANIM_STOMP) {
            // The sine term is 0 at clampedTicks 0 and 30 and peaks at 2 at 15, so the neck lift
            // is gone by the impact frame at 30.
            float clampedTicks = Mth.m_14036_(state.animTicks + 1, 0f, 30f);
            float bulge = ACMath.smin((float) Math.sin(clampedTicks / 30F * Math.PI) * 2f, 1f, 0.1f);
            neckAdditionalY = 4 * bulge;
            neckAdditionalZ = -4 * bulge;
        }

        // Each segment is offset from the previous segment's center.
        state.partCenters[PART_NECK_1] = rotateOffsetVec(new Vec3(0, 2 + neckAdditionalY, 5 + neckAdditionalZ),
                headXStep, bodyYaw + headYStep).m_82549_(center);
        state.partCenters[PART_NECK_2] = rotateOffsetVec(new Vec3(0, 0, 2.5), headXStep, bodyYaw + headYStep * 2)
                .m_82549_(state.partCenters[PART_NECK_1]);
        state.partCenters[PART_NECK_3] = rotateOffsetVec(new Vec3(0, 0, 2), headXStep, bodyYaw + headYStep * 3)
                .m_82549_(state.partCenters[PART_NECK_2]);
        state.partCenters[PART_HEAD] = rotateOffsetVec(new Vec3(0, 0, 2.5), headXStep, bodyYaw + headYStep * 4)
                .m_82549_(state.partCenters[PART_NECK_3]);
        state.partCenters[PART_TAIL_1] = rotateOffsetVec(new Vec3(0, -0.5, -3.5), tailXStep, bodyYaw + tailYStep)
                .m_82549_(center);
        state.partCenters[PART_TAIL_2] = rotateOffsetVec(new Vec3(0, -0.25, -3.25), tailXStep, bodyYaw + tailYStep * 2)
                .m_82549_(state.partCenters[PART_TAIL_1]);
        state.partCenters[PART_TAIL_3] = rotateOffsetVec(new Vec3(0, 0, -2.5), tailXStep, bodyYaw + tailYStep * 3)
                .m_82549_(state.partCenters[PART_TAIL_2]);
    }

    /**
     * Neck pitch target: follows the eaten block's height early in the eat
     * animation, fixed while stomping, otherwise -30.
     */
    private static float targetNeckXRot(ServerPlayer player, State state) {
        if (state.anim == ANIM_EAT_LEAVES && state.animTicks <= 35 && state.eatingPos != null) {
            // Clamping then subtracting 6 gives peckDist from -12 to 6. A block whose center is
            // 0.5 above the feet gives -5.5, so pitch 99; one 6.5 above gives 0. The full range is
            // 216 down to -108.
            float peckDist = (float) Mth.m_14008_(state.eatingPos.m_123342_() + 0.5f - player.m_20186_(), -6.0, 12.0) - 6.0F;
            return (peckDist * 1.2f / 6.0F * -90.0f);
        } else if (state.anim == ANIM_STOMP && state.animTicks <= 30) {
            return 30f;
        } else {
            return -30f;
        }
    }

    /** Neck yaw target from the head yaw and the delayed body yaw. */
    private static float targetNeckYRot(ServerPlayer player, State state, float bodyYaw) {
        float buffered = yawFromBuffer(state, 10) - bodyYaw;
        // This is the head yaw relative to the body, plus how far the body yaw from 10 ticks ago
        // differs from the current one.
        return player.f_20885_ - bodyYaw + buffered;
    }

    /** Tail pitch during a whip. */
    private static float targetTailXRot(State state) {
        if (state.anim != ANIM_LEFT_WHIP && state.anim != ANIM_RIGHT_WHIP) return 0f;
        return state.animTicks > 20 ? -20f : 20f;
    }

    private static float targetTailYRot(State state, float bodyYaw) {
        // The swing side flips at tick 24, inside the 21 to 29 hit window.
        if (state.anim == ANIM_LEFT_WHIP) return state.animTicks > 24 ? 70f : -70f;
        if (state.anim == ANIM_RIGHT_WHIP) return state.animTicks > 24 ? -70f : 70f;
        // Outside a whip, the tail trails the body yaw from 20 ticks ago.
        return yawFromBuffer(state, 20) - bodyYaw;
    }

    /** Body yaw from the given number of ticks ago. */
    private static float yawFromBuffer(State state, int pointer) {
        // Precedence makes this (yawPointer - pointer) & (length - 1), a wrap-around index that
        // works only while the buffer length is a power of two. With yawPointer 3 and pointer 10,
        // -7 & 127 gives 121.
        int index = state.yawPointer - pointer & state.yawBuffer.length - 1;
        return state.yawBuffer[index];
    }

    /** Body lowering from the leg solver; front legs count less while the arms are raised. */
    private static float legSolverBodyOffset(State state) {
        LuxtructosaurusLegSolver solver = state.legSolver;
        // This falls from 1 to 0 as raiseArmsAmount goes from 0 to 5, so raised front legs stop
        // lowering the body.
        float armsWalkAmount = 1f - state.raiseArmsAmount / 5f;
        float maxOffset = Math.max(Math.max(solver.backLeft.getHeight(1f),
                solver.backRight.getHeight(1f)),
                armsWalkAmount * Math.max(solver.frontLeft.getHeight(1f), solver.frontRight.getHeight(1f)));
        return maxOffset * 0.8f;
    }

    /** Keeps part rotations within (-360, 360). */
    private static float wrapPartDegrees(float degrees) {
        // Java's % keeps the sign, so -400 becomes -40 and 400 becomes 40. Values are not folded
        // into -180..180.
        return degrees % 360f;
    }

    /** Rotates a part-space offset by pitch, then yaw. */
    private static Vec3 rotateOffsetVec(Vec3 offset, float xRot, float yRot) {
        // 0.017453292 converts degrees to radians, and pitch is applied before yaw.
        return offset.m_82496_(-xRot * 0.017453292F).m_82524_(-yRot * 0.017453292F);
    }

    /** Respawns missing or dead part proxies and the shaker proxy. */
    private static void ensureProxies(ServerPlayer player, State state) {
        if (!(player.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        for (int index = 0; index < PART_COUNT; index++) {
            // -1 means not spawned yet. A missing or dead entity is replaced, and the new entity
            // id overwrites the old one.
            if (state.partIds[index] == -1
                    || !(level.m_6815_(state.partIds[index])
                    instanceof MorphSauropodPartEntity live) || !live.m_6084_()) {
                MorphSauropodPartEntity part = MorphEntities.SAUROPOD_PART.get().m_20615_(level);
                // A failed create ends the call, so later parts and the shaker wait for the next
                // tick.
                if (part == null) return;
                part.setOwner(player);
                part.setPartIndex(index);
                Vec3 at = state.partCenters[index];
                if (at == null) {
                    part.m_146884_(player.m_20182_());
                } else {
                    part.setPosCenteredY(at);
                }
                level.m_7967_(part);
                state.partIds[index] = part.m_19879_();
            }
        }
        if (state.shakerId == -1 || !(level.m_6815_(state.shakerId)
                instanceof MorphShakerEntity live) || !live.m_6084_()) {
            MorphShakerEntity shaker = MorphEntities.SHAKER.get().m_20615_(level);
            if (shaker != null) {
                shaker.setOwner(player);
                shaker.m_146884_(player.m_20182_());
                level.m_7967_(shaker);
                state.shakerId = shaker.m_19879_();
            }
        }
    }

    private static void sync(ServerPlayer player, State state, int animPulse) {
        // eatingPos is included only with the eat pulse.
        MorphNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new AtlatitanStateMessage(player.m_20148_(), animPulse, state.meter,
                        animPulse == ANIM_EAT_LEAVES ? state.eatingPos : null));
    }

    public static void clear(ServerPlayer player) {
        State state = STATES.get(player.m_20148_());
        if (state != null && player.m_9236_() instanceof ServerLevel level) {
            for (int id : state.partIds) {
                if (id != -1 && level.m_6815_(id) instanceof MorphSauropodPartEntity part) {
                    // Proxies are discarded by id before the state holding the ids is dropped.
                    part.m_146870_();
                }
            }
            if (state.shakerId != -1 && level.m_6815_(state.shakerId) instanceof MorphShakerEntity shaker) {
                shaker.m_146870_();
            }
        }
        clear(player.m_20148_());
    }

    /**
     * This drops the state without discarding proxies; the ServerPlayer overload discards them
     * first.
     */
    public static void clear(UUID player) {
        STATES.remove(player);
        SauropodBodyYaw.clear(player);
    }
}
