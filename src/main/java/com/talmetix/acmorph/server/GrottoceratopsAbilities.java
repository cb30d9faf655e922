package com.talmetix.acmorph.server;

import com.github.alexmodguy.alexscaves.server.block.ACBlockRegistry;
import com.github.alexmodguy.alexscaves.server.misc.ACSoundRegistry;
import com.github.alexmodguy.alexscaves.server.misc.ACTagRegistry;
import com.talmetix.acmorph.MorphType;
import com.talmetix.acmorph.network.GrottoceratopsStateMessage;
import com.talmetix.acmorph.network.MorphNetwork;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

/**
 * Server-side Grottoceratops morph abilities:
 *   • Speak         — two voice animations, picked at random for ambient calls.
 *   • Graze         — eats a curly fern or food-tagged block in front of the player, then heals.
 *   • Chew          — heal-only chew animation.
 *   • Melee         — a ram and two tail swipes picked at random; tail swipes arm a cooldown.
 *
 * Animation lengths in ticks:
 *   speak_1 (15), speak_2 (20), chew_from_ground (60), chew (40), melee_ram (20),
 *   melee_tail_1 + melee_tail_2 (each 20).
 */
public final class GrottoceratopsAbilities {

    public static final int ANIM_NONE = 0;
    public static final int ANIM_SPEAK_1 = 1;
    public static final int ANIM_SPEAK_2 = 2;
    public static final int ANIM_CHEW_FROM_GROUND = 3;   // 3-second graze; heal + eat block
    public static final int ANIM_CHEW = 4;               // short chew loop, heal only
    public static final int ANIM_MELEE_RAM = 5;
    public static final int ANIM_MELEE_TAIL_1 = 6;
    public static final int ANIM_MELEE_TAIL_2 = 7;

    // Animation timings (ticks)
    private static final int SPEAK_1_TIME = 15;
    private static final int SPEAK_2_TIME = 20;
    private static final int CHEW_FROM_GROUND_TIME = 60; // 3s
    private static final int CHEW_TIME = 40;             // 2s
    private static final int MELEE_TIME = 20;            // 1s
    private static final int MELEE_WINDOW_START = 11;    // landing window start
    private static final int MELEE_WINDOW_END = 12;      // landing window end
    // Hitbox reach padding past the morphed player's actual collision box.
    private static final double MELEE_RANGE_PAD = 1.0;
    private static final double MELEE_START_PAD = 3.0;
    // Multipliers applied to the attack damage attribute.
    private static final float RAM_MULTIPLIER = 1.0F;
    private static final float TAIL_MULTIPLIER = 1.5F;

    private static final int GRAZE_EAT_TICK = 15;  // tick inside chew_from_ground after which the block is removed
    private static final float GRAZE_HEAL = 5F;    // health healed when the chew ends
    private static final double GRAZE_REACH = 4.0; // search radius for graze targets

    private static final int HEAL_INTERVAL = 100;  // ticks (5s)
    private static final float HEAL_AMOUNT = 2F;   // idle regen

    private static final class State {
        int anim = ANIM_NONE;
        int animTicks;
        boolean hitThisAnim;
        int lastBlow = ANIM_NONE;  // previous blow, so the same one is less likely twice in a row
        BlockPos grazeTarget;      // block chosen at request so the eat anim knows what to remove
        boolean grazeEaten;        // true once the removal tick fires
    }

    private static final Map<UUID, State> STATES = new ConcurrentHashMap<>();

    private GrottoceratopsAbilities() {}

    private static State state(ServerPlayer player) {
        return STATES.computeIfAbsent(player.m_20148_(), id -> new State());
    }

    /** True while the morphed Grottoceratops is actively chewing flora from the ground. */
    public static boolean isGrazing(UUID player) {
        State state = STATES.get(player);
        return state != null && state.anim == ANIM_CHEW_FROM_GROUND;
    }

    /**
     * Attack ability dispatch — picks one of three blows at random, rerolling once if it matches
     * the previous blow, and starts the matching animation.
     *
     * Tail swipes arm a 34-tick cooldown; no blow can start while it runs.
     */
    private static final int[] BLOWS = {ANIM_MELEE_RAM, ANIM_MELEE_TAIL_1, ANIM_MELEE_TAIL_2};

    public static void requestAttack(ServerPlayer player) {
        if (MorphManager.getType(player) != MorphType.GROTTOCERATOPS) return;
        State state = state(player);
        if (state.anim != ANIM_NONE) return;
        // Checked for every blow, so a running tail cooldown also blocks the ram, even though only
        // tail blows arm it.
        if (!MorphCooldowns.ready(player, "grottoceratops_tail")) return;
        int blow = BLOWS[player.m_217043_().m_188503_(BLOWS.length)];
        // The reroll happens once, so a repeat stays possible: with three blows it comes out 1/3 ×
        // 1/3 = 1/9 of the time instead of 1/3.
        if (blow == state.lastBlow) blow = BLOWS[player.m_217043_().m_188503_(BLOWS.length)];
        if (isTailBlow(blow)) {
            // 34 ticks outlasts the 20-tick swing by 14 ticks, so the cooldown is still running
            // after the swipe ends.
            MorphCooldowns.arm(player, "grottoceratops_tail", 34);
        }
        state.lastBlow = blow;
        startAnim(player, state, blow);
    }

    private static boolean isTailBlow(int anim) {
        return anim == ANIM_MELEE_TAIL_1 || anim == ANIM_MELEE_TAIL_2;
    }

    /** Manual chew-from-ground ability. Throttled + requires a grazeable block in the player's view. */
    public static void requestGraze(ServerPlayer player) {
        if (MorphManager.getType(player) != MorphType.GROTTOCERATOPS) return;
        State state = state(player);
        if (state.anim != ANIM_NONE) return;

        BlockPos food = findGrazeTarget(player);
        if (food == null) return;
        // The cooldown is consulted only after a target has been found, so a graze with nothing in
        // reach never reaches it.
        if (!MorphCooldowns.tryUse(player, "grottoceratops_graze", 200)) return;

        state.grazeTarget = food;
        state.grazeEaten = false;
        startAnim(player, state, ANIM_CHEW_FROM_GROUND);
    }

    /** Returns the nearest grazeable block within reach of the player's eyes that isn't behind
     *  them, by scanning the cube of blocks around the eyes. */
    private static BlockPos findGrazeTarget(ServerPlayer player) {
        BlockPos eyes = BlockPos.m_274446_(player.m_146892_());
        Vec3 eyePos = player.m_146892_();
        Vec3 look = player.m_20252_(1F);
        // ceil(4.0) = 4, so the scan covers a 9×9×9 cube of 729 positions around the eye block.
        int radius = Mth.m_14165_(GRAZE_REACH);
        BlockPos best = null;
        double bestDist = Double.MAX_VALUE;
        for (BlockPos pos : BlockPos.m_121940_(eyes.m_7918_(-radius, -radius, -radius),
                eyes.m_7918_(radius, radius, radius))) {
            BlockState state = player.m_9236_().m_8055_(pos);
            if (!isGrazeable(state)) continue;
            double dist = pos.m_203193_(eyePos);
            // Squared distance against 4.0² = 16. Using >= means that, among equally near blocks,
            // the first one in scan order wins.
            if (dist >= bestDist || dist > GRAZE_REACH * GRAZE_REACH) continue;
            // Crude directional check — target must not be behind the player.
            Vec3 toBlock = Vec3.m_82512_(pos).m_82546_(eyePos);
            // The length guard avoids normalising a near-zero vector. A negative dot product means
            // the block centre lies more than 90° off the look direction.
            if (toBlock.m_165925_() > 1.0E-4 && toBlock.m_82541_().m_82526_(look) < 0) continue;
            bestDist = dist;
            // betweenClosed reuses one mutable cursor, so the position must be copied before it is
            // kept.
            best = pos.m_7949_();
        }
        return best;
    }

    private static boolean isGrazeable(BlockState state) {
        if (state.m_60713_(ACBlockRegistry.CURLY_FERN.get())) {
            // Only accept the lower half so we get one candidate per plant.
            return state.m_61138_(DoublePlantBlock.f_52858_)
                    && state.m_61143_(DoublePlantBlock.f_52858_) == DoubleBlockHalf.LOWER;
        }
        return state.m_204336_(ACTagRegistry.GROTTOCERATOPS_FOOD_BLOCKS);
    }

    private static void startAnim(ServerPlayer player, State state, int anim) {
        state.anim = anim;
        state.animTicks = 0;
        state.hitThisAnim = false;
        sync(player, anim);
    }

    /** Runs every tick while Grottoceratops. Handles idle regen + per-animation actions. */
    public static void tick(ServerPlayer player) {
        State state = state(player);
        // Idle regen.
        if (player.f_19797_ % HEAL_INTERVAL == 0 && player.m_21223_() < player.m_21233_()) {
            player.m_5634_(HEAL_AMOUNT);
        }
        tickAnim(player, state);
    }

    private static void tickAnim(ServerPlayer player, State state) {
        if (state.anim == ANIM_NONE) return;

        // Incremented before the checks, so the first counted tick is 1; speak_1 ends on tick 15
        // and a melee on tick 20.
        state.animTicks++;

        switch (state.anim) {
            case ANIM_SPEAK_1 -> {
                if (state.animTicks == 5) voice(player, ACSoundRegistry.GROTTOCERATOPS_IDLE.get(), 1F);
                if (state.animTicks >= SPEAK_1_TIME) endAnim(state);
            }
            case ANIM_SPEAK_2 -> {
                if (state.animTicks == 2) voice(player, ACSoundRegistry.GROTTOCERATOPS_CALL.get(), 2F);
                if (state.animTicks >= SPEAK_2_TIME) endAnim(state);
            }
            case ANIM_CHEW_FROM_GROUND -> {
                if (state.animTicks == 10) grazeSound(player);
                // Strictly greater, so the block goes on tick 16. grazeEaten keeps it to a single
                // removal.
                if (state.animTicks > GRAZE_EAT_TICK && !state.grazeEaten) {
                    state.grazeEaten = true;
                    eatPlant(player, state);
                }
                // The heal happens even if eatPlant found nothing left to eat.
                if (state.animTicks >= CHEW_FROM_GROUND_TIME) {
                    player.m_5634_(GRAZE_HEAL);
                    endAnim(state);
                }
            }
            case ANIM_CHEW -> {
                if (state.animTicks == 2) grazeSound(player);
                if (state.animTicks >= CHEW_TIME) {
                    // Heal only, no block removal.
                    player.m_5634_(GRAZE_HEAL);
                    endAnim(state);
                }
            }
            case ANIM_MELEE_RAM -> {
                // The window covers ticks 11 and 12. hitThisAnim only becomes true when damage
                // lands, so a miss on tick 11 gets a second try on tick 12.
                if (inWindow(state) && !state.hitThisAnim) {
                    state.hitThisAnim = dealMelee(player, RAM_MULTIPLIER);
                }
                if (state.animTicks >= MELEE_TIME) endAnim(state);
            }
            case ANIM_MELEE_TAIL_1, ANIM_MELEE_TAIL_2 -> {
                if (inWindow(state) && !state.hitThisAnim) {
                    state.hitThisAnim = dealMelee(player, TAIL_MULTIPLIER);
                }
                if (state.animTicks >= MELEE_TIME) endAnim(state);
            }
            // Any unknown animation id is cleared on its first tick.
            default -> endAnim(state);
        }
    }

    private static boolean inWindow(State state) {
        return state.animTicks >= MELEE_WINDOW_START && state.animTicks <= MELEE_WINDOW_END;
    }

    private static boolean dealMelee(ServerPlayer player, float multiplier) {
        LivingEntity target = MorphTargets.pickAimedTarget(player, 5.0);
        // Excludes self and dead targets. The aimed pick uses a range of 5.0, and the reach check
        // below narrows it further.
        if (target == null || target == player || !target.m_6084_()) return false;
        if (target instanceof Player p && (p.m_7500_() || p.m_5833_())) return false;
        // Reach: centre distance must be under both widths plus padding.
        if (!player.m_142582_(target)) return false;
        // The centre distance must be under both widths plus 1.0; for example, two 0.6-wide bodies
        // must be closer than 2.2.
        if (player.m_20270_(target) >= player.m_20205_() + target.m_20205_() + MELEE_RANGE_PAD) return false;
        // The sound plays before damage is attempted, so it is heard even when the hit is
        // rejected.
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                ACSoundRegistry.GROTTOCERATOPS_ATTACK.get(), SoundSource.HOSTILE, 1F, 1F);
        boolean hurt = target.m_6469_(player.m_269291_().m_269075_(player),
                (float) player.m_21133_(Attributes.f_22281_) * multiplier);
        // Knockback is applied even if hurt returned false. Its strength is 1.3 for the ram and
        // 1.55 for tail swipes. Passing attacker minus target pushes the target away from the
        // player.
        target.m_147240_(0.8 + 0.5 * multiplier,
                player.m_20185_() - target.m_20185_(), player.m_20189_() - target.m_20189_());
        // Returns only whether damage landed, which drives the retry inside the window.
        return hurt;
    }

    private static void eatPlant(ServerPlayer player, State state) {
        BlockPos target = state.grazeTarget;
        if (target == null) return;
        var level = player.m_9236_();
        BlockState plant = level.m_8055_(target);
        // Re-checked because the block may have changed since it was chosen at request time.
        if (!isGrazeable(plant)) return;
        // false means the eaten block drops nothing.
        level.m_46961_(target, false);
        // Eaten curly ferns are replaced by a fiddlehead.
        if (plant.m_60713_(ACBlockRegistry.CURLY_FERN.get())) {
            level.m_46597_(target, ACBlockRegistry.FIDDLEHEAD.get().m_49966_());
        }
    }

    private static void grazeSound(ServerPlayer player) {
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                ACSoundRegistry.GROTTOCERATOPS_GRAZE.get(), SoundSource.NEUTRAL, 1F, 1F);
    }

    private static void voice(ServerPlayer player, SoundEvent sound, float volume) {
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                sound, SoundSource.NEUTRAL, volume, 1F);
    }

    /** Spontaneous ambient voice. Random pick between the two speak animations. */
    public static void playAmbient(ServerPlayer player) {
        State state = state(player);
        // Ambient calls never replace a running animation.
        if (state.anim != ANIM_NONE) return; // don't interrupt an attack or graze
        startAnim(player, state, player.m_217043_().m_188499_() ? ANIM_SPEAK_2 : ANIM_SPEAK_1);
    }

    /**
     * lastBlow is left untouched here, so blow variety carries across animations.
     */
    private static void endAnim(State state) {
        state.anim = ANIM_NONE;
        state.animTicks = 0;
        state.hitThisAnim = false;
        state.grazeTarget = null;
        state.grazeEaten = false;
    }

    private static void sync(ServerPlayer player, int animPulse) {
        // Sent only when an animation starts. Ending an animation sends nothing.
        MorphNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new GrottoceratopsStateMessage(player.m_20148_(), animPulse));
    }

    /**
     * State otherwise stays in the map for the player's UUID.
     */
    public static void clear(UUID player) {
        STATES.remove(player);
    }
}
