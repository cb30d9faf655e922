package com.talmetix.acmorph.server;

import com.github.alexmodguy.alexscaves.server.misc.ACSoundRegistry;
import com.github.alexmodguy.alexscaves.server.misc.ACTagRegistry;
import com.talmetix.acmorph.HullbreakerBodyYaw;
import com.talmetix.acmorph.HullbreakerChain;
import com.talmetix.acmorph.MorphEntities;
import com.talmetix.acmorph.MorphType;
import com.talmetix.acmorph.entity.MorphHullbreakerPartEntity;
import com.talmetix.acmorph.network.HullbreakerStateMessage;
import com.talmetix.acmorph.network.MorphNetwork;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.network.PacketDistributor;

/**
 * The Hullbreaker's server-side abilities:
 * <ul>
 * <li><b>Melee</b> — a bite or bash ({@link #requestAttack}), damaging the aimed target and breaking
 *       blocks around the head during a bash.</li>
 * <li><b>Body parts</b> — five part proxies ({@link MorphHullbreakerPartEntity}) kept at the
 *       centres stepped by {@link HullbreakerChain}.</li>
 * <li><b>Breath</b> — 300 ticks of air out of water, then 2 damage every 20 ticks.</li>
 * </ul>
 */
public final class HullbreakerAbilities {

    /** Animation codes sent to watchers. */
    public static final int ANIM_BITE = 1;
    public static final int ANIM_BASH = 2;

    /**
     * The attack ends on the first tick animTick exceeds its duration. A bite therefore lasts 21
     * ticks and a bash 26, both past their last hit tick (14 and 20).
     */
    private static final int BITE_DURATION = 20;
    private static final int BASH_DURATION = 25;

    /** Melee reach, before the target's width is added. */
    private static final double MELEE_REACH_BASE = 9.65;
    /** How far to look for an aimed target. */
    private static final double MELEE_PICK_RANGE = MELEE_REACH_BASE + 2.0;

    /** Ticks the interested state lasts after an attack starts. */
    private static final int INTEREST_LINGER = 60;

    /** Ticks of air out of water. */
    private static final int MAX_AIR = 300;
    /**
     * Air counts below zero down to this value before any damage, then resets to 0. The first hit
     * comes 320 ticks out of water, and each later one 20 ticks after that.
     */
    private static final int DRY_OUT_GRACE = -20;
    private static final float DRY_OUT_DAMAGE = 2f;

    private static final class State {
        int anim;
        int animTick;
        int targetId = -1;
        int interestTicks;
        int blockBreakCooldown;
        int air = MAX_AIR;

        /** Rotor state, stepped once per tick. */
        final HullbreakerChain.Rotors rotors = new HullbreakerChain.Rotors();
        /**
         * Copied from the chain every tick and null until the first tick. Index 0 is treated as
         * the head by breakBlock.
         */
        final Vec3[] partCenters = new Vec3[5];
        /** Live proxy entities, matched to the parts by index; -1 until spawned. */
        final int[] partIds = {-1, -1, -1, -1, -1};
    }

    /**
     * One entry per player id, created on the first tick or attack request. Entries stay until
     * clear removes them.
     */
    private static final Map<UUID, State> STATES = new ConcurrentHashMap<>();

    private HullbreakerAbilities() {
    }

    /** This tick's centre of one part. Null before the first tick. */
    @Nullable
    public static Vec3 partCenter(Player player, int index) {
        // Also null when the player has no state yet. The index must be 0–4.
        State state = STATES.get(player.m_20148_());
        return state == null ? null : state.partCenters[index];
    }

    /** Start a melee attack unless one is already running. Bite or bash at random; a bite needs a visible target. */
    public static void requestAttack(ServerPlayer player) {
        if (MorphManager.getType(player) != MorphType.HULLBREAKER) {
            return;
        }
        State state = STATES.computeIfAbsent(player.m_20148_(), id -> new State());
        if (state.anim != 0) {
            return;
        }
        // Only the entity id is kept, and it is looked up again each tick. A target that dies or
        // leaves is simply no longer hit.
        @Nullable LivingEntity target = MorphTargets.pickAimedTarget(player, MELEE_PICK_RANGE);
        state.targetId = target == null ? -1 : target.m_19879_();
        // A bite needs the coin flip, a target and line of sight. Anything else becomes a bash,
        // which breaks blocks even with no target.
        boolean bite = player.m_217043_().m_188499_() && target != null && player.m_142582_(target);
        state.anim = bite ? ANIM_BITE : ANIM_BASH;
        state.animTick = 0;
        // Every attack restarts the linger, so interest ends 60 ticks after the latest attack.
        state.interestTicks = INTEREST_LINGER;
        // The attack sound only plays underwater.
        if (player.m_20072_()) {
            player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    ACSoundRegistry.HULLBREAKER_ATTACK.get(), SoundSource.HOSTILE, 3f, player.m_6100_());
        }
        sync(player, state.anim, true);
    }

    public static void tick(ServerPlayer player) {
        if (MorphManager.getType(player) != MorphType.HULLBREAKER) {
            return;
        }
        State state = STATES.computeIfAbsent(player.m_20148_(), id -> new State());

        // Step the body chain from the player's yaw and motion, then move the part proxies.
        float yaw = HullbreakerBodyYaw.advance(player);
        Vec3 motion = MorphMotion.delta(player);
        Vec3[] centers = HullbreakerChain.step(player, state.rotors, yaw, motion.m_82553_(), motion.f_82480_);
        // Copies into the state's own array, so the chain must return at most five centres.
        System.arraycopy(centers, 0, state.partCenters, 0, centers.length);
        // Runs after the copy so the proxies move to this tick's centres.
        ensureProxies(player, state);

        if (state.anim != 0) {
            state.animTick++;
            LivingEntity target = state.targetId == -1 ? null
                    : player.m_9236_().m_6815_(state.targetId) instanceof LivingEntity living ? living : null;
            if (state.anim == ANIM_BITE) {
                // The bite hits on ticks 11–14.
                if (state.animTick > 10 && state.animTick <= 14) {
                    checkAndDealDamage(player, target, 1f);
                }
            } else {
                // The bash hits on ticks 11–12 and breaks blocks on ticks 11–20.
                if (state.animTick > 10 && state.animTick <= 12) {
                    checkAndDealDamage(player, target, 1.5f);
                }
                if (state.animTick > 10 && state.animTick <= 20) {
                    breakBlock(player, state);
                }
            }
            int duration = state.anim == ANIM_BITE ? BITE_DURATION : BASH_DURATION;
            if (state.animTick > duration) {
                state.anim = 0;
                state.animTick = 0;
                state.targetId = -1;
            }
        }
        if (state.blockBreakCooldown > 0) {
            state.blockBreakCooldown--;
        }

        // Sends the end message once, on the tick the count reaches exactly 0. A new attack before
        // then only restarts the count.
        if (state.interestTicks > 0 && --state.interestTicks == 0) {
            sync(player, 0, false);
        }

        // Breath: water refills it, land burns it down.
        if (player.m_20072_()) {
            state.air = MAX_AIR;
            // Keeps the player's own air supply full while in water.
            if (player.m_20146_() < player.m_6062_()) {
                player.m_20301_(player.m_6062_());
            }
        } else {
            state.air--;
            if (state.air <= DRY_OUT_GRACE) {
                state.air = 0;
                player.m_6469_(player.m_269291_().m_269063_(), DRY_OUT_DAMAGE);
            }
        }
    }

    /** Hits the target if it is alive, visible and within reach, then knocks it back. */
    private static void checkAndDealDamage(ServerPlayer player, @Nullable LivingEntity target, float multiplier) {
        if (target == null || !target.m_6084_() || target == player || !player.m_142582_(target)) {
            return;
        }
        // Reach grows with the target's width. A 0.6-wide target is hit only when closer than
        // 10.25.
        if (player.m_20270_(target) >= MELEE_REACH_BASE + target.m_20205_()) {
            return;
        }
        // Scales the attack attribute. With 10 attack, each bite tick deals 10 and each bash tick
        // 15.
        float damage = (float) player.m_21133_(Attributes.f_22281_) * multiplier;
        target.m_6469_(player.m_269291_().m_269075_(player), damage);
        // Knockback strength is 1.3 for a bite and 1.55 for a bash, pushed away from the player.
        target.m_147240_(0.8 + 0.5 * multiplier, player.m_20185_() - target.m_20185_(), player.m_20189_() - target.m_20189_());
        // The vehicle follows the knockback and takes half the damage.
        Entity vehicle = target.m_20202_();
        if (vehicle != null) {
            vehicle.m_20256_(target.m_20184_());
            vehicle.m_6469_(player.m_269291_().m_269075_(player), damage * 0.5f);
        }
    }

    /**
     * Breaks the blocks around the head, shifted along the look direction, and slows the player's
     * horizontal motion for each block broken.
     */
    private static void breakBlock(ServerPlayer player, State state) {
        // A positive cooldown skips this tick and is counted down here as well as in tick.
        if (state.blockBreakCooldown-- > 0) {
            return;
        }
        // Reached with the cooldown at -1 after the decrement, so it is brought back to 0.
        state.blockBreakCooldown = 0;
        Vec3 head = state.partCenters[0];
        // Checked after the cooldown step, so the cooldown still runs when griefing is denied.
        if (head == null || !ForgeEventFactory.getMobGriefingEvent(player.m_9236_(), player)) {
            return;
        }
        // A 3×2×3 box at the head, grown by 1.2 on every side and moved along the look direction.
        AABB headBox = AABB.m_165882_(head, 3, 2, 3);
        AABB damageBox = headBox.m_82400_(1.2f).m_82383_(player.m_20252_(1.0F));
        boolean broke = false;
        for (int x = (int) Math.round(damageBox.f_82288_); x <= (int) Math.round(damageBox.f_82291_); x++) {
            // The y range reaches one block past the box each way but never above 127.
            for (int y = (int) Math.round(damageBox.f_82289_) - 1; y <= (int) Math.round(damageBox.f_82292_) + 1 && y <= 127; y++) {
                for (int z = (int) Math.round(damageBox.f_82290_); z <= (int) Math.round(damageBox.f_82293_); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    BlockState blockstate = player.m_9236_().m_8055_(pos);
                    // These blocks are left in place, including anything tagged UNMOVEABLE.
                    if (blockstate.m_60795_()
                            || blockstate.m_60808_(player.m_9236_(), pos).m_83281_()
                            || blockstate.m_204336_(ACTagRegistry.UNMOVEABLE)
                            || blockstate.m_60734_().m_7325_() > 15f) {
                        continue;
                    }
                    // Each broken block keeps 60% of horizontal speed, so three blocks leave 0.216
                    // of it. Vertical motion is untouched.
                    player.m_20256_(player.m_20184_().m_82542_(0.6f, 1, 0.6f));
                    broke = true;
                    player.m_9236_().m_46961_(pos, true);
                    // Tests the state read before breaking, so the tag still matches after the
                    // block is gone.
                    if (blockstate.m_204336_(BlockTags.f_13047_)) {
                        player.m_9236_().m_46597_(pos, Blocks.f_49990_.m_49966_());
                    }
                }
            }
        }
        if (broke) {
            // A successful break pauses breaking for the next few ticks.
            state.blockBreakCooldown = 3;
        }
    }

    /** Places the five part proxies and keeps them moving — respawning any that die. */
    private static void ensureProxies(ServerPlayer player, State state) {
        if (!(player.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        for (int i = 0; i < 5; i++) {
            // A stored id is reused only while it resolves to a live part. Otherwise a new part is
            // spawned and its id replaces the old one.
            if (state.partIds[i] != -1
                    && level.m_6815_(state.partIds[i]) instanceof MorphHullbreakerPartEntity live && live.m_6084_()) {
                Vec3 at = state.partCenters[i];
                if (at != null) {
                    live.setPosCenteredY(at);
                }
                continue;
            }
            MorphHullbreakerPartEntity part = MorphEntities.HULLBREAKER_PART.get().m_20615_(level);
            if (part == null) {
                // Stops for this tick; the remaining parts are tried again next tick.
                return;
            }
            part.setOwner(player);
            part.setPartIndex(i);
            Vec3 at = state.partCenters[i];
            if (at == null) {
                // Before the first chain step there is no centre, so the part starts at the
                // player.
                part.m_146884_(player.m_20182_());
            } else {
                part.setPosCenteredY(at);
            }
            level.m_7967_(part);
            state.partIds[i] = part.m_19879_();
        }
    }

    private static void sync(ServerPlayer player, int anim, boolean interested) {
        MorphNetwork.CHANNEL.send(
                PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new HullbreakerStateMessage(player.m_20148_(), anim, interested));
    }

    /** Tells a new watcher that this player is still in the interested state. */
    public static void syncTo(ServerPlayer viewer, ServerPlayer about) {
        State state = STATES.get(about.m_20148_());
        // Sends anim 0, so a new watcher sees interest but no attack already in progress.
        if (state == null || state.interestTicks <= 0) {
            return;
        }
        MorphNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> viewer),
                new HullbreakerStateMessage(about.m_20148_(), 0, true));
    }

    public static void clear(ServerPlayer player) {
        State state = STATES.get(player.m_20148_());
        if (state != null && player.m_9236_() instanceof ServerLevel level) {
            // Discards the live proxies first, because clear(UUID) forgets their ids without
            // touching the world.
            for (int id : state.partIds) {
                if (id != -1 && level.m_6815_(id) instanceof MorphHullbreakerPartEntity part) {
                    part.m_146870_();
                }
            }
        }
        clear(player.m_20148_());
    }

    public static void clear(UUID player) {
        STATES.remove(player);
        HullbreakerBodyYaw.clear(player);
    }
}
