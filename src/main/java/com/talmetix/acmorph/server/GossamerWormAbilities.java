package com.talmetix.acmorph.server;

import com.talmetix.acmorph.MorphEntities;
import com.talmetix.acmorph.MorphType;
import com.talmetix.acmorph.entity.MorphGossamerWormPartEntity;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * The Gossamer Worm's server-side abilities: drying out away from water, and the segmented body chain
 * with its proxy part entities.
 *
 * <p>The flying and beached flags and the carry tick are shared with the Sweetish Fish through
 * {@link SweetishFishAbilities}, which the worm's own tick calls.
 */
public final class GossamerWormAbilities {

    /** Air in ticks out of water; once it reaches {@code DRY_OUT_GRACE} the body takes
     * {@code DRY_OUT_DAMAGE} and the air resets to 0. */
    private static final int MAX_AIR = 300;
    /**
     * Air counts from 300 down to -20. The first hit comes after 320 dry ticks; after that, air
     * resets to 0, so a hit follows every 20 ticks.
     */
    private static final int DRY_OUT_GRACE = -20;
    private static final float DRY_OUT_DAMAGE = 2.0F;

    /** Maximum turn per tick, in degrees: the body toward the head, and the trail toward the body. */
    private static final float BODY_TURN_RATE = 4F;
    private static final float TRAIL_TURN_RATE = 10F;

    /** Maximum pitch change per tick, in degrees. */
    private static final float PITCH_RATE = 1F;

    /** The chain: five segments hanging behind the body, each one further down the yaw/pitch trail. */
    public static final int PART_COUNT = 5;

    /** Each segment's offset from the previous one, before rotation. */
    private static final Vec3[] OFFSETS = {
            new Vec3(0, 0, -1),
            new Vec3(0, 0, -0.9F),
            new Vec3(0, 0, -0.8F),
            new Vec3(0, 0, -0.7F),
            new Vec3(0, 0, -0.6F)
    };

    /** How many ticks back in the trail each segment reads its pitch and yaw. */
    private static final int[] TRAIL_DEPTHS = {5, 10, 15, 20, 25};

    /** Fraction of the player's height at which the chain starts. */
    private static final float PART_HEIGHT = 0.5F;

    /** Per-player state: the air, the chain's turning pose and yaw/pitch trail, and the proxy roster. */
    private static final class State {
        int air = MAX_AIR;

        /** The body's own turn, chasing the player's head yaw at {@link #BODY_TURN_RATE}. */
        float bodyYaw;

        /** The trail's reference yaw, chasing the body yaw. */
        float fakeYRot;

        /** The body's pitch, following vertical motion while in water. */
        float fishPitch;

        /** Ring of body states, one fresh entry per tick so every segment reads its own lag. */
        static final int TRAIL = 128;
        /**
         * TRAIL must stay a power of two because trailValue masks with TRAIL - 1, and no trail
         * depth may reach it.
         */
        final float[][] trail = new float[TRAIL][2];
        /**
         * -1 marks a trail that has not been seeded yet.
         */
        int trailPointer = -1;

        /** Each segment's center and the id of its proxy entity. */
        final Vec3[] partCenters = new Vec3[PART_COUNT];
        /**
         * One slot per segment; -1 means no proxy has been spawned.
         */
        final int[] partIds = {-1, -1, -1, -1, -1};

        State(Player player) {
            // Seeded from the same yaw stepChain chases, so the body does not swing around on the
            // first tick.
            this.bodyYaw = player.m_6080_();
            this.fakeYRot = this.bodyYaw;
        }
    }

    private static final Map<UUID, State> STATES = new ConcurrentHashMap<>();

    private GossamerWormAbilities() {}

    /** @return one chain segment's center, or {@code null} before the first worm tick. */
    @Nullable
    public static Vec3 partCenter(Player player, int index) {
        State state = STATES.get(player.m_20148_());
        // index must be 0 to PART_COUNT - 1.
        return state == null ? null : state.partCenters[index];
    }

    /** @return whether the player is out of water: not in water or bubbles, and no fluid at its feet or
     * at the top of its hitbox. */
    public static boolean isDry(Player player) {
        if (player.m_20072_()) {
            return false;
        }
        // Fluid is checked at the feet block and at the block level with the top of the hitbox.
        return player.m_9236_().m_6425_(player.m_20183_()).m_76178_()
                && player.m_9236_().m_6425_(BlockPos.m_274561_(player.m_20185_(), player.m_20191_().f_82292_, player.m_20189_())).m_76178_();
    }

    /**
     * Per-tick upkeep: syncs the flying and beached flags, moves the chain, keeps its proxies, runs the
     * shared carry tick, and handles the air out of water.
     */
    public static void tick(ServerPlayer player) {
        if (MorphManager.getType(player) != MorphType.GOSSAMER_WORM) {
            return;
        }
        UUID id = player.m_20148_();
        State state = STATES.computeIfAbsent(id, key -> new State(player));

        SweetishFishAbilities.broadcastFlyingFlag(player);
        SweetishFishAbilities.broadcastBeachedFlag(player, isDry(player));
        stepChain(player, state);
        ensureProxies(player, state);

        // While carrying, air stays full and drying out is skipped.
        if (SweetishFishAbilities.tickCarryFor(player)) {
            pinAir(player, state);
            return;
        }
        // In water, air is refilled every tick.
        if (player.m_20072_()) {
            pinAir(player, state);
            return;
        }
        state.air--;
        if (state.air <= DRY_OUT_GRACE) {
            state.air = 0;
            player.m_6469_(player.m_269291_().m_269063_(), DRY_OUT_DAMAGE);
        }
    }

    /** Refills the worm's air and tops up the vanilla air supply. */
    private static void pinAir(ServerPlayer player, State state) {
        state.air = MAX_AIR;
        // The vanilla air supply is only raised, never lowered.
        if (player.m_20146_() < player.m_6062_()) {
            player.m_20301_(player.m_6062_());
        }
    }

    /**
     * Advances the chain one tick: turns the body and the trail yaw, eases the pitch, records a fresh
     * trail entry, and places each segment behind the previous one, its offset rotated by the pose it
     * reads from the trail (pitch, then yaw).
     */
    private static void stepChain(ServerPlayer player, State state) {
        state.bodyYaw = Mth.m_14148_(state.bodyYaw, player.m_6080_(), BODY_TURN_RATE);
        state.fakeYRot = Mth.m_14148_(state.fakeYRot, state.bodyYaw, TRAIL_TURN_RATE);
        // In water the pitch follows vertical motion; out of water it levels out.
        float targetPitch = player.m_20072_()
                ? Mth.m_14036_((float) MorphMotion.delta(player).f_82480_ * 25.0F, -1.4F, 1.4F) * -57.295776F
                : 0F;
        // The pitch then moves at most 1 degree per tick toward the target.
        state.fishPitch = Mth.m_14148_(state.fishPitch, targetPitch, PITCH_RATE);
        if (state.trailPointer == -1) {
            // First tick: fill the whole trail with the current pose so the chain starts straight.
            state.fakeYRot = state.bodyYaw;
            for (float[] row : state.trail) {
                row[0] = state.fishPitch;
                row[1] = state.fakeYRot;
            }
        }
        // The pointer advances first, so the fresh entry is written at the new slot.
        if (++state.trailPointer == State.TRAIL) {
            state.trailPointer = 0;
        }
        state.trail[state.trailPointer][0] = state.fishPitch;
        state.trail[state.trailPointer][1] = state.fakeYRot;

        Vec3 prev = player.m_20182_().m_82520_(0, player.m_20206_() * PART_HEIGHT, 0);
        for (int i = 0; i < PART_COUNT; i++) {
            float pitch = trailValue(state, TRAIL_DEPTHS[i], 0);
            float yaw = trailValue(state, TRAIL_DEPTHS[i], 1);
            // The offset is rotated by pitch first, then by yaw; angles are negated and converted
            // from degrees to radians.
            Vec3 rotated = OFFSETS[i]
                    .m_82496_(-pitch * 0.017453292F)
                    .m_82524_(-yaw * 0.017453292F);
            // Each segment hangs off the previous one. At zero pitch and yaw the segments sit 1,
            // 1.9, 2.7, 3.4 and 4.0 blocks behind.
            state.partCenters[i] = prev.m_82549_(rotated);
            prev = state.partCenters[i];
        }
    }

    /** The pitch (index 0) or yaw (index 1) recorded the given number of ticks back, wrapping around the ring. */
    private static float trailValue(State state, int pointer, int index) {
        // The mask also wraps negative indices; for example, pointer 3 with depth 5 gives -2 & 127
        // = 126.
        return state.trail[(state.trailPointer - pointer) & (State.TRAIL - 1)][index];
    }

    /** Keeps one live proxy entity per segment, spawning any that are missing or dead. */
    private static void ensureProxies(ServerPlayer player, State state) {
        if (!(player.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        for (int index = 0; index < PART_COUNT; index++) {
            // A slot is kept only while its id still resolves to a live part entity.
            if (state.partIds[index] != -1
                    && level.m_6815_(state.partIds[index]) instanceof MorphGossamerWormPartEntity live && live.m_6084_()) {
                continue;
            }
            MorphGossamerWormPartEntity part = MorphEntities.GOSSAMER_WORM_PART.get().m_20615_(level);
            if (part == null) {
                // If creation fails, the rest of the slots wait for the next tick.
                return;
            }
            part.setOwner(player);
            part.setPartIndex(index);
            // Start at the segment's center when there is one, at the player otherwise.
            Vec3 at = state.partCenters[index];
            if (at == null) {
                part.m_146884_(player.m_20182_());
            } else {
                part.setPosCenteredY(at);
            }
            level.m_7967_(part);
            // The id is recorded after adding, so the next tick finds the proxy.
            state.partIds[index] = part.m_19879_();
        }
    }

    /** Ends the morph: removes every segment proxy and clears the player's state. */
    public static void clear(ServerPlayer player) {
        State state = STATES.get(player.m_20148_());
        if (state != null && player.m_9236_() instanceof ServerLevel level) {
            for (int id : state.partIds) {
                // Only ids that still resolve to part entities are discarded.
                if (id != -1 && level.m_6815_(id) instanceof MorphGossamerWormPartEntity part) {
                    part.m_146870_();
                }
            }
        }
        SweetishFishAbilities.clear(player);
        clear(player.m_20148_());
    }

    /** Drops a player's state without removing the proxies. */
    public static void clear(UUID player) {
        // Proxies stay in the world; a later worm tick would spawn new ones for a fresh state.
        STATES.remove(player);
        SweetishFishAbilities.clear(player);
    }
}
