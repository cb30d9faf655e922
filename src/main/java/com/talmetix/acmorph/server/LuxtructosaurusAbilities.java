/*
 * Runs the server side of a player morphed into the Luxtructosaurus, with one State per player
 * UUID held in a concurrent map. State is created on first use and dropped by clear. Request
 * methods check cooldowns and phase, then call startAnim, which resets the tick counter and sends
 * the animation as a pulse to tracking clients. tick counts down cooldowns, runs the current
 * animation's effects, the stomp aftermath, block crushing, the neck/tail part chain, the part
 * proxy entities and the boss bar, and then sends any enrage change. A lethal hit is turned into
 * death throes. During the throes tick only advances the throes counter, part chain, proxies and
 * boss bar, until the real kill is applied.
 */
package com.talmetix.acmorph.server;

import com.github.alexmodguy.alexscaves.AlexsCaves;
import com.github.alexmodguy.alexscaves.client.particle.ACParticleRegistry;
import com.github.alexmodguy.alexscaves.server.block.ACBlockRegistry;
import com.github.alexmodguy.alexscaves.server.block.FissurePrimalMagmaBlock;
import com.github.alexmodguy.alexscaves.server.entity.ACEntityRegistry;
import com.github.alexmodguy.alexscaves.server.entity.item.CrushedBlockEntity;
import com.github.alexmodguy.alexscaves.server.entity.item.FallingTreeBlockEntity;
import com.github.alexmodguy.alexscaves.server.entity.item.TephraEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.DinosaurEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.LuxtructosaurusEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.TremorzillaEntity;
import com.github.alexmodguy.alexscaves.server.entity.util.ACBossEvent;
import com.github.alexmodguy.alexscaves.server.entity.util.MovingBlockData;
import com.github.alexmodguy.alexscaves.server.message.UpdateBossEruptionStatus;
import com.github.alexmodguy.alexscaves.server.misc.ACMath;
import com.github.alexmodguy.alexscaves.server.misc.ACSoundRegistry;
import com.github.alexmodguy.alexscaves.server.misc.ACTagRegistry;
import com.github.alexmodguy.alexscaves.server.misc.VoronoiGenerator;
import com.talmetix.acmorph.MorphEntities;
import com.talmetix.acmorph.MorphQuery;
import com.talmetix.acmorph.MorphType;
import com.talmetix.acmorph.SauropodBodyYaw;
import com.talmetix.acmorph.entity.MorphSauropodPartEntity;
import com.talmetix.acmorph.entity.MorphShakerEntity;
import com.talmetix.acmorph.network.LuxtructosaurusStateMessage;
import com.talmetix.acmorph.network.MorphNetwork;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.util.LandRandomPos;
import net.minecraft.world.entity.animal.AbstractGolem;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.network.PacketDistributor;

/**
 * Server-side abilities of the Luxtructosaurus morph: attacks, roar/enrage,
 * flame breath, jump, body crush, boss bar, neck/tail part chain and the
 * second-phase death throes.
 */
public final class LuxtructosaurusAbilities {
    /**
     * Animation ids sent as the pulse value of LuxtructosaurusStateMessage. ANIM_NONE (0) is both
     * the idle state and the "no pulse" value in sync, so a message carrying 0 never starts an
     * animation.
     */
    public static final int ANIM_NONE = 0;
    public static final int ANIM_STOMP = 1;
    public static final int ANIM_LEFT_KICK = 2;
    public static final int ANIM_RIGHT_KICK = 3;
    public static final int ANIM_LEFT_WHIP = 4;
    public static final int ANIM_RIGHT_WHIP = 5;
    public static final int ANIM_ROAR = 6;
    public static final int ANIM_SPEW_FLAMES = 7;
    public static final int ANIM_JUMP = 8;
    /**
     * Ambient "speak" anim played while idle. Interruptible — an attack,
     * flame spew, jump or roar pre-empts it (interruptSpeak).
     */
    public static final int ANIM_SPEAK = 9;
    /**
     * Death throes: {@link #onFatalBlow} swallows a lethal hit and holds the
     * player in place for {@link #EPIC_DEATH_TIME} ticks, then applies the
     * real kill.
     */
    public static final int ANIM_EPIC_DEATH = 10;
    /**
     * Lengths in ticks after which tickAnim returns each animation to ANIM_NONE. EPIC_DEATH_TIME
     * instead bounds deathTicks in tickDeathThroes.
     */
    private static final int STOMP_TIME = 50;
    private static final int KICK_TIME = 20;
    private static final int WHIP_TIME = 40;
    private static final int ROAR_TIME = 60;
    private static final int SPEW_FLAMES_TIME = 80;
    private static final int JUMP_TIME = 45;
    private static final int SPEAK_TIME = 15;
    private static final int EPIC_DEATH_TIME = 120;
    /**
     * Throes tick at which the low-pitched stomp sound plays.
     */
    private static final int DEATH_ASH_FROM = 100;
    private static final int DEATH_ASH_TO = 110;
    /**
     * Footstep volume and shake strength used by onFootPlant. STEP_SOUND_COOLDOWN is the smallest
     * tick gap between accepted foot plants.
     */
    private static final float STEP_VOLUME = 4.0F;
    private static final float STEP_SHAKE = 3.0F;
    private static final int STEP_SOUND_COOLDOWN = 5;
    /**
     * Slot indices into State.partCenters and State.partIds. Slots 0–3 form the neck and end at
     * the head, and slots 4–6 form the tail. tickPartChain places each slot relative to the one
     * before it.
     */
    public static final int PART_COUNT = 7;
    public static final int PART_NECK_1 = 0;
    public static final int PART_NECK_2 = 1;
    public static final int PART_NECK_3 = 2;
    public static final int PART_HEAD = 3;
    public static final int PART_TAIL_1 = 4;
    public static final int PART_TAIL_2 = 5;
    public static final int PART_TAIL_3 = 6;
    /**
     * Fixed-seed Voronoi noise, set up in the static block, that picks which columns of a stomp
     * ring become fissures. The crack pattern therefore depends only on world X/Z.
     */
    private static final VoronoiGenerator VORONOI_GENERATOR = new VoronoiGenerator(42L);
    /**
     * A ConcurrentHashMap keyed by player UUID. state() fills it lazily and both clear overloads
     * remove entries.
     */
    private static final Map<UUID, State> STATES;
    /**
     * Length in blocks of the view ray cast when a jump starts.
     */
    private static final double JUMP_AIM_REACH = 80.0;
    /**
     * tickBossPresence compares squared distance against 36864, which is 192 squared. The viewer
     * list is rebuilt once every BOSS_BAR_INTERVAL ticks.
     */
    private static final double BOSS_BAR_RANGE = 192.0;
    private static final int BOSS_BAR_INTERVAL = 20;

    private LuxtructosaurusAbilities() {
    }

    /**
     * Creates State on first use. The public entry points that use this (the request methods,
     * tick, onFatalBlow, scaleIncomingDamage) therefore allocate state. The query methods use
     * STATES.get and treat a missing entry as idle.
     */
    private static LuxtructosaurusAbilities.State state(ServerPlayer player) {
        return STATES.computeIfAbsent(player.m_20148_(), (id) -> {
            return new LuxtructosaurusAbilities.State();
        });
    }

    /**
     * True during a stomp and during each steering animation (flames, both kicks, both whips).
     * False when no state exists.
     */
    public static boolean isRooted(UUID player) {
        LuxtructosaurusAbilities.State state = STATES.get(player);
        return state != null && (state.anim == ANIM_STOMP || isSteeringAnim(state.anim));
    }

    public static boolean isEnraged(UUID player) {
        LuxtructosaurusAbilities.State state = STATES.get(player);
        return state != null && state.enraged;
    }

    /**
     * The same steering set as isRooted, but without the stomp.
     */
    public static boolean isTurningFast(UUID player) {
        LuxtructosaurusAbilities.State state = STATES.get(player);
        return state != null && isSteeringAnim(state.anim);
    }

    private static boolean isSteeringAnim(int anim) {
        return anim == ANIM_SPEW_FLAMES || anim == ANIM_LEFT_KICK || anim == ANIM_RIGHT_KICK || anim == ANIM_LEFT_WHIP || anim == ANIM_RIGHT_WHIP;
    }

    /**
     * Returns the last computed center of a neck/tail slot. Null without state, for an index
     * outside 0..6, or before tickPartChain has first filled the slot.
     */
    @Nullable
    public static Vec3 partCenter(Player player, int index) {
        LuxtructosaurusAbilities.State state = STATES.get(player.m_20148_());
        return state != null && index >= 0 && index < PART_COUNT ? state.partCenters[index] : null;
    }

    /**
     * Starts the idle speak only when no animation is running, so it never cuts into an attack.
     * The type check keeps players who are not morphed from gaining state here.
     */
    public static void tryAmbientSpeak(ServerPlayer player) {
        if (MorphManager.getType(player) == MorphType.LUXTRUCTOSAURUS) {
            LuxtructosaurusAbilities.State state = state(player);
            if (state.anim == ANIM_NONE) {
                startAnim(player, state, ANIM_SPEAK);
            }
        }
    }

    /**
     * Clears speak so the request that follows sees ANIM_NONE. sync is called with pulse 0, which
     * sends a message only if the enrage flag changed since the last send.
     */
    private static void interruptSpeak(ServerPlayer player, LuxtructosaurusAbilities.State state) {
        if (state.anim == ANIM_SPEAK) {
            state.anim = ANIM_NONE;
            state.animTicks = 0;
            sync(player, state, 0);
        }
    }

    /**
     * One float roll picks the attack. Below 0.33 it is a stomp if the player is on the ground,
     * below 0.66 a kick, otherwise a whip, and a coin flip chooses the side. In the air, rolls
     * under 0.33 fall into the kick branch, so about 66% of airborne attacks are kicks and 34% are
     * whips.
     */
    public static void requestAttack(ServerPlayer player) {
        if (MorphManager.getType(player) == MorphType.LUXTRUCTOSAURUS) {
            LuxtructosaurusAbilities.State state = state(player);
            interruptSpeak(player, state);
            if (state.anim == ANIM_NONE) {
                float roll = player.m_217043_().m_188501_();
                int anim;
                SoundEvent sound;
                if (roll < 0.33F && player.m_20096_()) {
                    anim = ANIM_STOMP;
                    sound = ACSoundRegistry.LUXTRUCTOSAURUS_ATTACK_STOMP.get();
                } else if (roll < 0.66F) {
                    anim = player.m_217043_().m_188499_() ? ANIM_LEFT_KICK : ANIM_RIGHT_KICK;
                    sound = ACSoundRegistry.LUXTRUCTOSAURUS_KICK.get();
                } else {
                    anim = player.m_217043_().m_188499_() ? ANIM_RIGHT_WHIP : ANIM_LEFT_WHIP;
                    sound = ACSoundRegistry.LUXTRUCTOSAURUS_TAIL.get();
                }

                // The pivot yaw is taken before startAnim, so bodyYaw spins relative to the
                // heading at the moment of the request rather than at a later tick.
                if (anim == ANIM_LEFT_WHIP || anim == ANIM_RIGHT_WHIP) {
                    captureWhipPivot(player, state);
                }

                startAnim(player, state, anim);
                player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), sound, SoundSource.HOSTILE, 3.0F, player.m_6100_());
            }
        }
    }

    /**
     * Flames need an idle state, an expired cooldown, an earlier roar during this state's lifetime
     * and the enraged flag. roaredThisLife is set only by startRoar and is lost only when clear
     * removes the state.
     */
    public static void requestFlames(ServerPlayer player) {
        if (MorphManager.getType(player) == MorphType.LUXTRUCTOSAURUS) {
            LuxtructosaurusAbilities.State state = state(player);
            interruptSpeak(player, state);
            if (state.anim == ANIM_NONE && state.flamesCooldown <= 0) {
                if (!state.roaredThisLife) {
                    return;
                }

                if (!state.enraged) {
                    return;
                }

                // Cooldown of 200 to 499 ticks, which starts counting down only on the next tick.
                state.flamesCooldown = 200 + player.m_217043_().m_188503_(300);
                startAnim(player, state, ANIM_SPEW_FLAMES);
            }

        }
    }

    public static void requestJump(ServerPlayer player) {
        if (MorphManager.getType(player) == MorphType.LUXTRUCTOSAURUS) {
            LuxtructosaurusAbilities.State state = state(player);
            interruptSpeak(player, state);
            if (state.anim == ANIM_NONE && state.jumpCooldown <= 0) {
                // An airborne player can't start a jump unless the m_20077_ check passes.
                if (!player.m_20096_() && !player.m_20077_()) {
                    return;
                }

                // Aims with a ray cast from the eye along the look vector for up to JUMP_AIM_REACH
                // blocks. The ray stops at block colliders and ignores fluids, and a miss uses the
                // ray's end point. The target reaches clients only in the ANIM_JUMP pulse built by
                // sync.
                Vec3 from = player.m_146892_();
                Vec3 to = from.m_82549_(player.m_20252_(1.0F).m_82490_(JUMP_AIM_REACH));
                HitResult hit = player.m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
                state.jumpTarget = hit.m_6662_() == HitResult.Type.MISS ? to : hit.m_82450_();
                // Cooldown of 100 to 299 ticks. prevOnGround is reset here so the landing check in
                // tickAnim starts from the ground state at take-off.
                state.jumpCooldown = 100 + player.m_217043_().m_188503_(200);
                state.prevOnGround = player.m_20096_();
                startAnim(player, state, ANIM_JUMP);
                player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), ACSoundRegistry.LUXTRUCTOSAURUS_JUMP.get(), SoundSource.HOSTILE, 5.0F, player.m_6100_());
            }
        }
    }

    /**
     * A manual roar is allowed only in the second phase. Below quarter health, tick also starts a
     * roar on its own whenever the morph is idle and not enraged, and that path ignores
     * roarCooldown.
     */
    public static void requestRoar(ServerPlayer player) {
        if (MorphManager.getType(player) == MorphType.LUXTRUCTOSAURUS) {
            LuxtructosaurusAbilities.State state = state(player);
            interruptSpeak(player, state);
            if (state.anim == ANIM_NONE && state.roarCooldown <= 0) {
                if (!isSecondPhase(player)) {
                    return;
                }

                startRoar(player, state);
            }

        }
    }

    /**
     * The second phase is health strictly below a quarter of max: with max 400, health must be
     * below 100.
     */
    public static boolean isSecondPhase(ServerPlayer player) {
        return player.m_21223_() < player.m_21233_() * 0.25F;
    }

    /**
     * Sets a cooldown of 100 to 299 ticks and enrage for 500 to 699 ticks. setEnraged sends the
     * enrage change before startAnim sends the ROAR pulse.
     */
    private static void startRoar(ServerPlayer player, LuxtructosaurusAbilities.State state) {
        state.roarCooldown = 100 + player.m_217043_().m_188503_(200);
        state.enragedFor = 500 + player.m_217043_().m_188503_(200);
        state.roaredThisLife = true;
        setEnraged(player, state, true);
        startAnim(player, state, ANIM_ROAR);
    }

    /**
     * During death throes, cooldowns, shake decay and animation effects are frozen. Only the
     * throes counter, part chain, proxies and boss bar move on.
     */
    public static void tick(ServerPlayer player) {
        LuxtructosaurusAbilities.State state = state(player);
        if (state.deathTicks > 0) {
            tickDeathThroes(player, state);
            tickPartChain(player, state);
            ensureProxies(player, state);
            tickBossPresence(player, state);
        } else {
            if (state.roarCooldown > 0) {
                --state.roarCooldown;
            }

            if (state.flamesCooldown > 0) {
                --state.flamesCooldown;
            }

            if (state.jumpCooldown > 0) {
                --state.jumpCooldown;
            }

            if (state.reducedDamageTicks > 0) {
                --state.reducedDamageTicks;
            }

            // Shake decays by 0.3 per tick, so a 3.0 shake reaches 0 after 10 ticks.
            if (state.screenShake > 0.0F) {
                state.screenShake = Math.max(0.0F, state.screenShake - 0.3F);
            }

            // Enrage holds while enragedFor counts down. After that it lifts only once health is
            // at least ceil(max/4). With max 502 that is ceil(125.5) = 126.
            if (state.enragedFor > 0) {
                --state.enragedFor;
            } else if (state.enraged && player.m_21223_() >= (float)Math.ceil(player.m_21233_() * 0.25F)) {
                setEnraged(player, state, false);
            }

            // Automatic roar: below a quarter of max health, not enraged, idle and alive.
            if (!state.enraged && player.m_21223_() < player.m_21233_() * 0.25F && state.anim == ANIM_NONE && player.m_6084_()) {
                startRoar(player, state);
            }

            if (state.stepSoundCooldown > 0) {
                --state.stepSoundCooldown;
            }

            // tickAnim runs before tickStompAftermath, so an aftermath started on stomp tick 30
            // already counts down that same tick. It also runs before the prevOnGround update, so
            // the jump landing test sees last tick's ground state.
            tickAnim(player, state);
            tickStompAftermath(player, state);
            tickBodyCrush(player, state);
            // Snort every 60 ticks while alive, except during a roar.
            if (player.f_19797_ % 60 == 0 && state.anim != ANIM_ROAR && player.m_6084_()) {
                player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), ACSoundRegistry.LUXTRUCTOSAURUS_SNORT.get(), SoundSource.HOSTILE, 3.0F, player.m_6100_());
            }

            // Extra 2.0 shake during stomp ticks 26–34 and roar ticks 6–44.
            if (state.anim == ANIM_STOMP && state.animTicks > 25 && state.animTicks < 35 || state.anim == ANIM_ROAR && state.animTicks > 5 && state.animTicks < 45) {
                shake(player, state, 2.0F);
            }

            tickPartChain(player, state);
            ensureProxies(player, state);
            tickBossPresence(player, state);
            // Stored after every effect so that next tick's landing test compares against this
            // tick.
            state.prevOnGround = player.m_20096_();
            // Pulse 0: sends a message only when enrage changed this tick.
            sync(player, state);
        }
    }

    /**
     * Death-save: swallow a lethal hit and start the death throes.
     * Returns {@code true} if it absorbed the death, else {@code false}.
     */
    public static boolean onFatalBlow(ServerPlayer player) {
        LuxtructosaurusAbilities.State state = state(player);
        // releasingDeath lets the kill applied by tickDeathThroes go through instead of restarting
        // the throes. A lethal hit that lands while the throes run also returns false.
        if (state.releasingDeath) {
            return false;
        } else if (state.deathTicks > 0) {
            return false;
        } else {
            state.deathTicks = 1;
            state.anim = ANIM_EPIC_DEATH;
            state.animTicks = 0;
            state.enragedFor = 120;
            state.screenShake = 0.0F;
            setEnraged(player, state, true);
            sync(player, state, ANIM_EPIC_DEATH);
            // Health is pinned to 1 here and again on every throes tick until the throes end.
            player.m_21153_(1.0F);
            player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), ACSoundRegistry.LUXTRUCTOSAURUS_DEATH.get(), SoundSource.HOSTILE, 5.0F, 1.0F);
            return true;
        }
    }

    public static boolean isDying(UUID player) {
        LuxtructosaurusAbilities.State state = STATES.get(player);
        return state != null && state.deathTicks > 0;
    }

    /**
     * Holds the player at 1 health with no horizontal motion while the death
     * anim plays, then ends the boss presence and applies the real kill.
     */
    private static void tickDeathThroes(ServerPlayer player, LuxtructosaurusAbilities.State state) {
        // animTicks follows deathTicks and is 2 on the first throes tick, because onFatalBlow set
        // deathTicks to 1. Velocity keeps only its vertical part.
        ++state.deathTicks;
        state.animTicks = state.deathTicks;
        player.m_21153_(1.0F);
        player.m_20256_(player.m_20184_().m_82542_(0.0, 1.0, 0.0));
        if (state.deathTicks == DEATH_ASH_FROM) {
            player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), ACSoundRegistry.LUXTRUCTOSAURUS_STOMP.get(), SoundSource.HOSTILE, 4.0F, 0.6F);
        }
        // releasingDeath is set before the kill so onFatalBlow lets this death through. The boss
        // bar and eruption end first. The damage source comes from m_287172_ on the player's
        // damage sources.
        if (state.deathTicks >= EPIC_DEATH_TIME) {
            state.releasingDeath = true;
            endBossPresence(player, state);
            player.m_21153_(0.0F);
            player.m_6667_(player.m_269291_().m_287172_());
        }
    }

    /**
     * Between 20-tick boundaries only the bar's progress, health divided by max health, is
     * refreshed. On a boundary the bar is created if needed and the viewer set is rebuilt from
     * each player in the same level within 192 blocks. That set includes the morphed player, whose
     * distance is 0.
     */
    private static void tickBossPresence(ServerPlayer player, LuxtructosaurusAbilities.State state) {
        if (player.f_19797_ % BOSS_BAR_INTERVAL != 0) {
            if (state.bossEvent != null) {
                state.bossEvent.m_142711_(player.m_21223_() / player.m_21233_());
            }

        } else {
            if (state.bossEvent == null) {
                state.bossEvent = (ACBossEvent)(new ACBossEvent(player.m_5446_(), 0)).m_7005_(true);
            }

            state.bossEvent.m_142711_(player.m_21223_() / player.m_21233_());
            Set<ServerPlayer> nearby = new HashSet<>();

            for (ServerPlayer other : player.f_8924_.m_6846_().m_11314_()) {
                // Compares squared distance against 192 squared so no square root is needed.
                if (other.m_9236_() == player.m_9236_() && other.m_20280_(player) <= 36864.0) {
                    nearby.add(other);
                }
            }

            // When m_7500_ is true for the morphed player the bar is shown to no one, though the
            // eruption status still uses the nearby set.
            Set<ServerPlayer> viewers = player.m_7500_() ? Set.of() : nearby;

            // Iterates over a copy because m_6539_ removes players from the collection being
            // walked.
            for (ServerPlayer current : new ArrayList<>(state.bossEvent.m_8324_())) {
                if (!viewers.contains(current)) {
                    state.bossEvent.m_6539_(current);
                }
            }

            for (ServerPlayer viewer : viewers) {
                state.bossEvent.m_6543_(viewer);
            }

            setErupting(player, state, !nearby.isEmpty() && player.m_6084_());
        }
    }

    /**
     * Broadcasts UpdateBossEruptionStatus to all clients, keyed by the player's entity id, and
     * only when the value changes.
     */
    private static void setErupting(ServerPlayer player, LuxtructosaurusAbilities.State state, boolean erupting) {
        if (state.erupting != erupting) {
            state.erupting = erupting;
            AlexsCaves.sendMSGToAll(new UpdateBossEruptionStatus(player.m_19879_(), erupting));
        }

    }

    /**
     * Clears the bar's viewers with m_7706_ and drops the event, so a later tickBossPresence
     * builds a new one. Eruption is switched off as well.
     */
    private static void endBossPresence(ServerPlayer player, LuxtructosaurusAbilities.State state) {
        if (state.bossEvent != null) {
            state.bossEvent.m_7706_();
            state.bossEvent = null;
        }

        setErupting(player, state, false);
    }

    /**
     * Each start resets the tick counter and sends the id as a pulse. For ANIM_JUMP the pulse also
     * carries jumpTarget.
     */
    private static void startAnim(ServerPlayer player, LuxtructosaurusAbilities.State state, int anim) {
        state.anim = anim;
        state.animTicks = 0;
        sync(player, state, anim);
    }

    /**
     * Ids not listed here, ANIM_EPIC_DEATH among them, give 0, so tickAnim would end them after
     * one tick. The death animation escapes this because tick does not call tickAnim during the
     * throes.
     */
    private static int animLength(int anim) {
        byte length;
        switch (anim) {
            case ANIM_STOMP:
                length = STOMP_TIME;
                break;
            case ANIM_LEFT_KICK:
            case ANIM_RIGHT_KICK:
                length = KICK_TIME;
                break;
            case ANIM_LEFT_WHIP:
            case ANIM_RIGHT_WHIP:
                length = WHIP_TIME;
                break;
            case ANIM_ROAR:
                length = ROAR_TIME;
                break;
            case ANIM_SPEW_FLAMES:
                length = SPEW_FLAMES_TIME;
                break;
            case ANIM_JUMP:
                length = JUMP_TIME;
                break;
            case ANIM_SPEAK:
                length = SPEAK_TIME;
                break;
            default:
                length = 0;
        }

        return length;
    }

    /**
     * animTicks is incremented before effects run, so the first effect tick is 1. The damage base
     * is read from Attributes.f_22281_.
     */
    private static void tickAnim(ServerPlayer player, LuxtructosaurusAbilities.State state) {
        if (state.anim != ANIM_NONE) {
            ++state.animTicks;
            int tick = state.animTicks;
            float attack = (float)player.m_21133_(Attributes.f_22281_);
            float side;
            switch (state.anim) {
                case ANIM_STOMP:
                    // Impact at tick 30, and only if the previous aftermath has finished. An
                    // enraged stomp opens fissures for 15 ticks, otherwise crushing runs for 50
                    // ticks. The impact deals 1.2x attack within 10 blocks.
                    if (tick == 30 && state.postStopTicks <= 0) {
                        state.stompMakesFissures = state.enraged;
                        state.postStopTicks = state.stompMakesFissures ? 15 : 50;
                        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), ACSoundRegistry.LUXTRUCTOSAURUS_STOMP.get(), SoundSource.HOSTILE, 3.0F, 1.0F);
                        state.lastStompPos = player.m_20183_();
                        hurtEntitiesAround(player, player.m_20182_(), 10.0F, attack * 1.2F, 2.0F, false, false);
                    }
                    break;
                case ANIM_LEFT_KICK:
                case ANIM_RIGHT_KICK:
                    // The kick lands at tick 8. Its point is 2 blocks sideways (positive for left)
                    // and 2.5 ahead, rotated by body yaw, and it hits within 5 blocks for 0.8x
                    // attack.
                    if (tick == 8) {
                        side = state.anim == ANIM_LEFT_KICK ? 2.0F : -2.0F;
                        Vec3 kickPos = player.m_20182_().m_82549_(rotateOffsetVec(new Vec3(side, 0.0, 2.5), 0.0F, bodyYaw(player, state)));
                        hurtEntitiesAround(player, kickPos, 5.0F, attack * 0.8F, 2.0F, false, false);
                    }
                    break;
                case ANIM_LEFT_WHIP:
                case ANIM_RIGHT_WHIP:
                    // The whip hits on each of ticks 21–29 around the mid-tail slot lowered by
                    // 0.75, within 12 blocks, for full attack. It ignites targets only when
                    // enraged and disables the shield of a blocking player.
                    if (tick > 20 && tick < 30) {
                        Vec3 tailPos = state.partCenters[PART_TAIL_2];
                        if (tailPos != null) {
                            hurtEntitiesAround(player, tailPos.m_82492_(0.0, 0.75, 0.0), 12.0F, attack, 2.0F, state.enraged, true);
                        }
                    }
                    break;
                case ANIM_ROAR:
                    if (tick == 2 && player.m_6084_()) {
                        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), ACSoundRegistry.LUXTRUCTOSAURUS_ROAR.get(), SoundSource.HOSTILE, 5.0F, player.m_6100_());
                    }

                    // Tephra at ticks 10, 15, … 50, which makes nine volleys. Mobs are scared on
                    // ticks 11–49.
                    if (tick >= 10 && tick < 55 && tick % 5 == 0 && player.m_6084_()) {
                        spawnTephra(player);
                    }

                    if (tick > 10 && tick < 50) {
                        scareMobs(player, state);
                    }
                    break;
                case ANIM_SPEW_FLAMES:
                    if (tick == 10) {
                        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), ACSoundRegistry.LUXTRUCTOSAURUS_BREATH.get(), SoundSource.HOSTILE, 5.0F, player.m_6100_());
                    }

                    // The breath burns on ticks 11–69 out to 13 blocks, after the sound at tick
                    // 10.
                    if (tick > 10 && tick < 70) {
                        burnWithBreath(player, state, 13.0F);
                    }
                    break;
                case ANIM_JUMP:
                    // Landing is the first tick after 25 on which the player is on the ground but
                    // was not on the previous tick. It deals 0.5x attack within 10 blocks and a
                    // 3.0 shake, and every landing before tick 45 hits again.
                    if (tick > 25 && player.m_20096_() && !state.prevOnGround) {
                        hurtEntitiesAround(player, player.m_20182_(), 10.0F, attack * 0.5F, 2.0F, false, false);
                        shake(player, state, 3.0F);
                    }
                    break;
                case ANIM_SPEAK:
                    // ambient speak: idle sound early in the anim
                    if (tick == 2) {
                        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), ACSoundRegistry.LUXTRUCTOSAURUS_IDLE.get(), SoundSource.HOSTILE, 3.0F, player.m_6100_());
                    }
                    break;
            }

            // When the animation ends the jump target and whip pivot are cleared, so the next whip
            // captures a new pivot.
            if (tick >= animLength(state.anim)) {
                state.anim = ANIM_NONE;
                state.animTicks = 0;
                state.jumpTarget = null;
                state.whipYawCaptured = false;
            }

        }
    }

    private static void tickStompAftermath(ServerPlayer player, LuxtructosaurusAbilities.State state) {
        if (state.postStopTicks > 0) {
            --state.postStopTicks;
            shake(player, state, 3.0F);
            // Falls back to the current block position if no stomp was recorded.
            BlockPos stompPos = state.lastStompPos == null ? player.m_20183_() : state.lastStompPos;
            if (state.stompMakesFissures) {
                // The ring widens as postStopTicks falls. On the first aftermath tick
                // postStopTicks is 14, so progress is ceil(6*2.3) = 14 and the ring width is 15.
                // By 0 the width is about 47.
                int progress = Math.max(0, (int)Math.ceil((20 - state.postStopTicks) * 2.3F));
                placeFissureRing(player, 1 + progress, stompPos.m_123341_(), stompPos.m_123343_());
            } else if (state.postStopTicks >= 15) {
                crushBlocksInRing(player, 12, stompPos.m_123341_(), stompPos.m_123343_(), 0.2F);
            }

        }
    }

    /**
     * The column loop is centered on the player's current block, while ring distance is measured
     * from the stomp center. A column is kept when its distance d satisfies width-2 < d <= width+2
     * and its position passes m_46749_. Each kept column drops through passable blocks, steps back
     * up one and calls placeFissureBlock. A particle appears wherever that call reports true.
     */
    private static void placeFissureRing(ServerPlayer player, int width, int startX, int startZ) {
        if (!(player.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // The reference height is the player's Y at half height, truncated to an int.
        int y = (int)player.m_20227_(0.5);
        BlockPos center = new BlockPos(startX, y, startZ);

        for(int i = -width - 1; i <= width + 1; ++i) {
            for(int j = -width - 1; j <= width + 1; ++j) {
                pos.m_122178_(player.m_146903_() + i, y, player.m_146907_() + j);
                double dist = Math.sqrt(pos.m_123331_(center));
                if (!(dist > width + 2) && !(dist <= width - 2) && level.m_46749_(pos)) {
                    while(canFissureMoveThrough(player, pos)) {
                        pos.m_122184_(0, -1, 0);
                    }

                    pos.m_122184_(0, 1, 0);
                    if (placeFissureBlock(player, pos)) {
                        level.m_8767_(ACParticleRegistry.MUSHROOM_CLOUD_EXPLOSION.get(), pos.m_123341_() + player.m_217043_().m_188501_(), pos.m_123342_() + 0.5F + player.m_217043_().m_188501_(), pos.m_123343_() + player.m_217043_().m_188501_(), 0, 0.0, 0.0, 0.0, 1.0);
                    }
                }
            }
        }

    }

    /**
     * Samples the Voronoi noise at 0.08 per block. A column counts as a fissure when the
     * second-nearest distance minus 0.32 is below the nearest distance, i.e. near a cell boundary.
     * It then walks down five blocks from pos and restores pos to its starting Y before returning.
     */
    private static boolean placeFissureBlock(ServerPlayer player, BlockPos.MutableBlockPos pos) {
        Level level = player.m_9236_();
        float sampleScale = 0.08F;
        int depth = 4;
        VoronoiGenerator.VoronoiInfo info = VORONOI_GENERATOR.get2(pos.m_123341_() * sampleScale, pos.m_123343_() * sampleScale);
        boolean placed = false;
        if (info.distance1() - sampleScale * 4.0F < info.distance()) {
            // With mob griefing off this returns true without changing anything, so
            // placeFissureRing still spawns its particle.
            if (!ForgeEventFactory.getMobGriefingEvent(level, player)) {
                return true;
            }

            int startY = pos.m_123342_();

            for(int i = 0; i <= depth; ++i) {
                BlockState blockState = level.m_8055_(pos);
                // Stops at the minimum build height, at blocks tagged UNMOVEABLE, or at existing
                // fissure magma, so rings that overlap don't dig deeper.
                if (pos.m_123342_() <= level.m_141937_() || blockState.m_204336_(ACTagRegistry.UNMOVEABLE) || blockState.m_60713_(ACBlockRegistry.FISSURE_PRIMAL_MAGMA.get())) {
                    break;
                }

                // For i 0–3 the block is destroyed, dropping with the configured chance, unless it
                // carries the regenerate tag, in which case it is set to air. At i = 4 fissure
                // magma is placed with REGEN_HEIGHT clamp(3, 0, 4) = 3.
                if (i < depth && !blockState.m_204336_(ACTagRegistry.REGENERATES_AFTER_PRIMORDIAL_BOSS_FIGHT)) {
                    level.m_46961_(pos, player.m_217043_().m_188501_() < AlexsCaves.COMMON_CONFIG.luxtructosaurusBlockDropChance.get());
                } else {
                    level.m_46597_(pos, i == depth ? ACBlockRegistry.FISSURE_PRIMAL_MAGMA.get().m_49966_().m_61124_(FissurePrimalMagmaBlock.REGEN_HEIGHT, Mth.m_14045_(i - 1, 0, 4)) : Blocks.f_50016_.m_49966_());
                }

                placed = true;
                pos.m_122184_(0, -1, 0);
            }

            pos.m_142448_(startY);
        }

        return placed;
    }

    /**
     * Passable means above the minimum build height and either failing m_280296_, carrying tag
     * f_13035_ or f_13106_, or failing m_60838_. At or below the minimum it returns false, which
     * ends the downward loops that call it.
     */
    private static boolean canFissureMoveThrough(ServerPlayer player, BlockPos.MutableBlockPos pos) {
        Level level = player.m_9236_();
        if (pos.m_123342_() <= level.m_141937_()) {
            return false;
        } else {
            BlockState blockState = level.m_8055_(pos);
            return !blockState.m_280296_() || blockState.m_204336_(BlockTags.f_13035_) || blockState.m_204336_(BlockTags.f_13106_) || !blockState.m_60838_(level, pos);
        }
    }

    /**
     * With mob griefing allowed, scans seven layers from feet level up to 6 above. In each layer
     * it lifts every block inside a disc of radius width around the stomp center into
     * CrushedBlockEntity batches and then clears those blocks.
     */
    private static void crushBlocksInRing(ServerPlayer player, int width, int startX, int startZ, float dropChance) {
        Level level = player.m_9236_();
        if (ForgeEventFactory.getMobGriefingEvent(level, player)) {
            BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
            int feetY = player.m_20183_().m_123342_();
            BlockPos center = new BlockPos(startX, feetY, startZ);
            int height = 6;

            for(int y = 0; y <= height; ++y) {
                List<MovingBlockData> layerData = new ArrayList<>();
                // Batch counting: the counter rises from 0 to 16 over the first 16 blocks. The
                // 17th block is added, the batch of 17 is spawned with placement cooldown 10, and
                // a new list starts. Leftovers at the end of the layer spawn with cooldown 1.
                int blocksInChunk = 0;

                int i;
                for(i = -width - 1; i <= width + 1; ++i) {
                    for(int j = -width - 1; j <= width + 1; ++j) {
                        pos.m_122178_(player.m_146903_() + i, feetY + y, player.m_146907_() + j);
                        double dist = Math.sqrt(pos.m_123331_(center));
                        if (!(dist > width) && level.m_46749_(pos)) {
                            BlockState blockState = level.m_8055_(pos);
                            // Skips blocks tagged UNMOVEABLE, blocks failing the m_60795_ and
                            // m_247087_ checks, and blocks whose explosion resistance is above the
                            // configured maximum.
                            if (!blockState.m_204336_(ACTagRegistry.UNMOVEABLE) && !blockState.m_60795_() && !blockState.m_247087_() && blockState.m_60734_().m_7325_() <= AlexsCaves.COMMON_CONFIG.atlatitanMaxExplosionResistance.get()) {
                                BlockEntity blockEntity = level.m_7702_(pos);
                                // Offsets are relative to the feet-level center, while each batch
                                // entity spawns at that center raised by the layer's y.
                                BlockPos offset = pos.m_7949_().m_121996_(center);
                                MovingBlockData data = new MovingBlockData(blockState, blockState.m_60808_(level, pos), offset, blockEntity == null ? null : blockEntity.m_187482_());
                                layerData.add(data);
                                if (blocksInChunk < 16) {
                                    ++blocksInChunk;
                                } else {
                                    spawnCrushedBlock(level, center.m_6630_(y), layerData, dropChance, 10);
                                    layerData = new ArrayList<>();
                                    blocksInChunk = 0;
                                }

                                // Cleared only after the block's state, shape and block-entity tag
                                // are stored, so the crushed entity carries the block.
                                level.m_46597_(pos, Blocks.f_50016_.m_49966_());
                            }
                        }
                    }
                }

                if (!layerData.isEmpty()) {
                    spawnCrushedBlock(level, center.m_6630_(y), layerData, dropChance, 1);
                }
            }

        }
    }

    /**
     * Puts the entity at the block center with the batch's block data, placement cooldown and drop
     * chance. If m_20615_ returns null nothing is spawned.
     */
    private static void spawnCrushedBlock(Level level, BlockPos at, List<MovingBlockData> data, float dropChance, int placementCooldown) {
        CrushedBlockEntity crushed = ACEntityRegistry.CRUSHED_BLOCK.get().m_20615_(level);
        if (crushed != null) {
            crushed.m_20219_(Vec3.m_82512_(at));
            crushed.setAllBlockData(FallingTreeBlockEntity.createTagFromData(data));
            crushed.setPlacementCooldown(placementCooldown);
            crushed.setDropChance(dropChance);
            level.m_7967_(crushed);
        }

    }

    /**
     * Walks out from the head along body yaw plus neck yaw, and the step grows each iteration.
     * burnWidth becomes 2, 3, 4, 5 at distances 0, 2, 5, 9, and the loop stops at 14, which is
     * past 13. Each sample hurts entities within burnWidth and may light fire nearby.
     */
    private static void burnWithBreath(ServerPlayer player, LuxtructosaurusAbilities.State state, float maxDistance) {
        Vec3 head = state.partCenters[PART_HEAD];
        if (head != null) {
            RandomSource random = player.m_217043_();
            float burnWidth = 1.0F;
            float angle = bodyYaw(player, state) + state.neckYRot;

            for(float distance = 0.0F; distance < maxDistance; distance += burnWidth) {
                ++burnWidth;
                Vec3 burnPos = head.m_82549_(rotateOffsetVec(new Vec3(0.0, 0.0, distance), 0.0F, angle));
                // The fire chance is 0.5 * distance / maxDistance: 0 at the head, about 0.35 at
                // distance 9.
                if (random.m_188501_() < 0.5F * (1.0F - (maxDistance - distance) / maxDistance)) {
                    BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
                    // The scatter widens with distance, up to ±distance on X and Z.
                    pos.m_122169_(burnPos.f_82479_ + (random.m_188501_() - 0.5F) * 2.0F * distance, burnPos.f_82480_, burnPos.f_82481_ + (random.m_188501_() - 0.5F) * 2.0F * distance);

                    while(canFissureMoveThrough(player, pos)) {
                        pos.m_122184_(0, -1, 0);
                    }

                    pos.m_122184_(0, 1, 0);
                    // Fire (Blocks.f_50083_) is placed only where the landing spot passes
                    // m_247087_.
                    if (player.m_9236_().m_8055_(pos).m_247087_()) {
                        player.m_9236_().m_46597_(pos, Blocks.f_50083_.m_49966_());
                    }
                }

                // Each sample deals 3 damage with 0.3 knockback and sets targets on fire.
                hurtEntitiesAround(player, burnPos, burnWidth, 3.0F, 0.3F, true, false);
            }

        }
    }

    private static void spawnTephra(ServerPlayer player) {
        Level level = player.m_9236_();
        RandomSource random = player.m_217043_();
        BlockPos spawnAt;
        // Starts at a random X/Z offset from -10 to 9 and 2 blocks up, then climbs while below
        // min(max build height, player Y + 100) and the block fails m_280296_.
        for(spawnAt = player.m_20183_().m_7918_(random.m_188503_(20) - 10, 2, random.m_188503_(20) - 10); spawnAt.m_123342_() < Math.min(level.m_151558_(), player.m_146904_() + 100) && !level.m_8055_(spawnAt).m_280296_(); spawnAt = spawnAt.m_7494_()) {
        }

        // Steps back down one, below the first block that stopped the climb or the cap.
        spawnAt = spawnAt.m_7495_();
        TephraEntity tephra = new TephraEntity(level, player);
        tephra.m_146884_(spawnAt.m_252807_());
        tephra.setMaxScale(1.0F + 2.0F * level.f_46441_.m_188501_());
        // The direction has random horizontal jitter of ±0.5 and a -1 downward part, normalized
        // and scaled by 20 to 39. m_6686_ launches it with speed 5 to 7 and inaccuracy 1 to 1.5.
        Vec3 direction = (new Vec3(level.f_46441_.m_188501_() - 0.5F, -1.0, level.f_46441_.m_188501_() - 0.5F)).m_82541_().m_82490_(level.f_46441_.m_188503_(20) + 20);
        tephra.m_6686_(direction.f_82479_, direction.f_82480_, direction.f_82481_, 5.0F + level.f_46441_.m_188501_() * 2.0F, 1.0F + level.f_46441_.m_188501_() * 0.5F);
        level.m_7967_(tephra);
    }

    /**
     * Within 64 blocks horizontally and 20 vertically, every PathfinderMob that lacks the
     * roar-resist tag, is not allied and is not a tamable passing m_21825_ loses its targets. Mobs
     * on the ground are slowed to 70% horizontally with slight jitter. Mobs whose navigation is
     * done get a land position 30 blocks away from the player and move to it at speed 2.
     */
    private static void scareMobs(ServerPlayer player, LuxtructosaurusAbilities.State state) {
        for (LivingEntity entity : player.m_9236_().m_45976_(LivingEntity.class, player.m_20191_().m_82377_(64.0, 20.0, 64.0))) {
            if (!entity.m_6095_().m_204039_(ACTagRegistry.RESISTS_TREMORSAURUS_ROAR) && !player.m_7307_(entity) && entity != player
                    && entity instanceof PathfinderMob mob
                    && (!(mob instanceof TamableAnimal tamable) || !tamable.m_21825_())) {
                mob.m_6710_(null);
                mob.m_6703_(null);
                if (mob.m_20096_()) {
                    Vec3 jitter = (new Vec3(player.m_217043_().m_188501_() - 0.5F, 0.0, player.m_217043_().m_188501_() - 0.5F)).m_82490_(0.1f);
                    mob.m_20256_(mob.m_20184_().m_82542_(0.6999999880790710, 1.0, 0.6999999880790710).m_82549_(jitter));
                }
                if (mob.m_21573_().m_26571_()) {
                    Vec3 fleeTo = LandRandomPos.m_148521_(mob, 30, 7, player.m_20182_());
                    if (fleeTo != null) {
                        mob.m_21573_().m_26519_(fleeTo.f_82479_, fleeTo.f_82480_, fleeTo.f_82481_, 2.0);
                    }
                }
            }
        }
    }

    /**
     * Hits living entities inside a sphere of radius around center, excluding the player, allies,
     * Luxtructosaurus mobs and other players in this morph. Shield disabling happens before
     * damage, and fire and knockback only follow damage that m_6469_ accepts. Returns whether any
     * target took damage.
     */
    private static boolean hurtEntitiesAround(ServerPlayer player, Vec3 center, float radius, float damage, float knockback, boolean setsOnFire, boolean disablesShields) {
        // The cube query narrows the search, and the squared-distance test below trims it to a
        // sphere.
        AABB area = new AABB(center.m_82492_(radius, radius, radius), center.m_82520_(radius, radius, radius));
        boolean hurtAny = false;
        DamageSource source = player.m_269291_().m_269075_(player);

        for (LivingEntity living : player.m_9236_().m_6443_(LivingEntity.class, area, EntitySelector.f_20406_)) {
            // never hurt a player wearing the same morph
            if (!living.m_7306_(player) && !living.m_7307_(player) && !(living instanceof LuxtructosaurusEntity)
                    && (!(living instanceof Player otherPlayer) || MorphQuery.getType(otherPlayer) != MorphType.LUXTRUCTOSAURUS)
                    && living.m_20275_(center.f_82479_, center.f_82480_, center.f_82481_) <= radius * radius) {
                // Disables the shield only for a player for whom m_21275_ holds for this source,
                // and only when the caller asked.
                if (living.m_21275_(source) && disablesShields && living instanceof Player shielded) {
                    shielded.m_36384_(true);
                }

                if (living.m_6469_(source, damage)) {
                    hurtAny = true;
                    if (setsOnFire) {
                        // Fire lasts 10 seconds per m_20254_.
                        living.m_20254_(10);
                    }

                    living.m_147240_(knockback, center.f_82479_ - living.m_20185_(), center.f_82481_ - living.m_20189_());
                }
            }
        }

        return hurtAny;
    }

    /**
     * While mob griefing is allowed, breaks LUXTRUCTOSAURUS_BREAKS blocks around the body and
     * turns blocks whose fluid matches FluidTags.f_13131_ into the block returned by the Forge
     * fluid-place event.
     */
    private static void tickBodyCrush(ServerPlayer player, LuxtructosaurusAbilities.State state) {
        Level level = player.m_9236_();
        if (ForgeEventFactory.getMobGriefingEvent(level, player)) {
            // Skipped during a jump after tick 24 while on the ground, so the landing itself
            // doesn't crush.
            if (state.anim != ANIM_JUMP || state.animTicks <= 24 || !player.m_20096_()) {
                AABB box = player.m_20191_().m_82400_(0.2);

                // Box grown by 0.2, then one block below and to the sides and two above, with
                // floor and ceil so partial blocks count.
                for (BlockPos pos : BlockPos.m_121976_(Mth.m_14107_(box.f_82288_ - 1.0), Mth.m_14107_(box.f_82289_ - 1.0), Mth.m_14107_(box.f_82290_ - 1.0), Mth.m_14165_(box.f_82291_ + 1.0), Mth.m_14165_(box.f_82292_ + 2.0), Mth.m_14165_(box.f_82293_ + 1.0))) {
                    BlockState blockState = level.m_8055_(pos);
                    if (blockState.m_204336_(ACTagRegistry.LUXTRUCTOSAURUS_BREAKS)) {
                        level.m_46953_(pos, player.m_217043_().m_188501_() < AlexsCaves.COMMON_CONFIG.luxtructosaurusBlockDropChance.get(), player);
                    }

                    if (blockState.m_60819_().m_205070_(FluidTags.f_13131_)) {
                        level.m_7731_(pos, ForgeEventFactory.fireFluidPlaceBlockEvent(level, pos, pos, Blocks.f_50069_.m_49966_()), 3);
                        level.m_46796_(1501, pos, 0);
                    }
                }
            }
        }
    }

    /**
     * Does nothing when no state exists, so plants from players who never ticked as this morph
     * create no state.
     */
    public static void onFootPlant(ServerPlayer player) {
        LuxtructosaurusAbilities.State state = STATES.get(player.m_20148_());
        if (state != null && state.stepSoundCooldown <= 0) {
            if (player.m_20096_()) {
                state.stepSoundCooldown = STEP_SOUND_COOLDOWN;
                // The step sound is muted while a stronger shake (above 1.0) runs, but the step
                // shake still applies.
                if (state.screenShake <= 1.0F) {
                    player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), ACSoundRegistry.LUXTRUCTOSAURUS_STEP.get(), SoundSource.HOSTILE, STEP_VOLUME, 1.0F);
                }

                shake(player, state, STEP_SHAKE);
            }
        }
    }

    /**
     * Keeps the larger of the current and new shake, so a small step never lowers a stomp shake,
     * and forwards the amount to the shaker entity if it is loaded.
     */
    private static void shake(ServerPlayer player, LuxtructosaurusAbilities.State state, float amount) {
        state.screenShake = Math.max(state.screenShake, amount);
        if (player.m_9236_() instanceof ServerLevel level) {
            if (level.m_6815_(state.shakerId) instanceof MorphShakerEntity shaker) {
                shaker.shake(amount);
            }
        }

    }

    /**
     * Outside a whip, rewrites spinYaw from SauropodBodyYaw.advance, passing whether a steering
     * animation is running. During a whip it spins away from the captured pivot, 230 degrees over
     * ticks 10–40 at up to 90 per tick, then after tick 30 turns back to the pivot at 15 per tick.
     */
    private static float bodyYaw(ServerPlayer player, LuxtructosaurusAbilities.State state) {
        boolean whip = state.anim == ANIM_LEFT_WHIP || state.anim == ANIM_RIGHT_WHIP;
        if (!whip) {
            state.spinYaw = SauropodBodyYaw.advance(player, isSteeringAnim(state.anim));
            return state.spinYaw;
        } else {
            captureWhipPivot(player, state);
            float direction = state.anim == ANIM_RIGHT_WHIP ? -1.0F : 1.0F;
            float spin = 0.0F;
            if (state.animTicks > 10) {
                // Example: at animTicks 20 the spin is 10/30*230 ≈ 76.7 degrees, positive for a
                // left whip and negative for a right whip.
                spin = (state.animTicks - 10) / 30.0F * 230.0F;
            }

            if (state.animTicks > 30) {
                state.spinYaw = Mth.m_14148_(state.spinYaw, state.lastYawBeforeWhip, 15.0F);
            } else {
                state.spinYaw = Mth.m_14148_(state.spinYaw, state.lastYawBeforeWhip + direction * spin, 90.0F);
            }

            return state.spinYaw;
        }
    }

    /**
     * Runs once per whip. tickAnim clears whipYawCaptured when the animation ends.
     */
    private static void captureWhipPivot(ServerPlayer player, LuxtructosaurusAbilities.State state) {
        if (!state.whipYawCaptured) {
            state.whipYawCaptured = true;
            state.lastYawBeforeWhip = SauropodBodyYaw.advance(player, false);
            state.spinYaw = state.lastYawBeforeWhip;
        }

    }

    /**
     * Keeps a 128-tick yaw history so the neck can trail body turns by 10 ticks and the tail by
     * 20. Neck and tail angles move toward their targets at capped speeds and are spread over the
     * segments, 1/4 of the neck angle per neck slot and 1/3 of the tail angle per tail slot. Each
     * slot is offset from the one before it.
     */
    private static void tickPartChain(ServerPlayer player, LuxtructosaurusAbilities.State state) {
        float yaw = bodyYaw(player, state);
        // On the first call the whole buffer is filled with the current yaw, so lookbacks never
        // read zeros.
        if (state.yawPointer == -1) {
            Arrays.fill(state.yawBuffer, yaw);
        }

        if (++state.yawPointer == state.yawBuffer.length) {
            state.yawPointer = 0;
        }

        state.yawBuffer[state.yawPointer] = yaw;
        boolean whip = state.anim == ANIM_LEFT_WHIP || state.anim == ANIM_RIGHT_WHIP;
        float neckSpeed = neckRotateSpeed(state);
        float tailSpeed = whip ? 30.0F : 10.0F;
        // Steering animations add 30 degrees per tick to both limits so the limbs keep up with
        // fast turns.
        if (isSteeringAnim(state.anim)) {
            neckSpeed += 30.0F;
            tailSpeed += 30.0F;
        }

        state.neckXRot = wrapPartDegrees(Mth.m_14148_(state.neckXRot, targetNeckXRot(state), neckSpeed));
        state.neckYRot = wrapPartDegrees(Mth.m_14148_(state.neckYRot, targetNeckYRot(player, state, yaw), neckSpeed));
        state.tailXRot = wrapPartDegrees(Mth.m_14148_(state.tailXRot, targetTailXRot(state), tailSpeed));
        state.tailYRot = wrapPartDegrees(Mth.m_14148_(state.tailYRot, targetTailYRot(state, yaw), tailSpeed));
        // Body center at half height, the anchor for slots 0 and 4.
        Vec3 center = player.m_20182_().m_82520_(0.0, player.m_20206_() * 0.5F, 0.0);
        float neckXStep = state.neckXRot / 4.0F;
        float neckYStep = state.neckYRot / 4.0F;
        float tailXStep = state.tailXRot / 3.0F;
        float tailYStep = state.tailYRot / 3.0F;
        float neckLiftY = 0.0F;
        float neckLiftZ = 0.0F;
        // During a stomp the neck rises by up to 4 and pulls back by up to 4, following a sine
        // over the first 30 ticks that smin softly caps at 1, with the peak near tick 15.
        if (state.anim == ANIM_STOMP) {
            float progress = Mth.m_14036_(state.animTicks + 1.0F, 0.0F, 30.0F);
            float lift = ACMath.smin((float)Math.sin(progress / 30.0F * 3.141592653589793) * 2.0F, 1.0F, 0.1F);
            neckLiftY = 4.0F * lift;
            neckLiftZ = -4.0F * lift;
        }

        state.partCenters[PART_NECK_1] = rotateOffsetVec(new Vec3(0.0, 2.0F + neckLiftY, 5.0F + neckLiftZ), neckXStep, yaw + neckYStep).m_82549_(center);
        state.partCenters[PART_NECK_2] = rotateOffsetVec(new Vec3(0.0, 0.0, 2.5), neckXStep, yaw + neckYStep * 2.0F).m_82549_(state.partCenters[PART_NECK_1]);
        state.partCenters[PART_NECK_3] = rotateOffsetVec(new Vec3(0.0, 0.0, 2.0), neckXStep, yaw + neckYStep * 3.0F).m_82549_(state.partCenters[PART_NECK_2]);
        state.partCenters[PART_HEAD] = rotateOffsetVec(new Vec3(0.0, 0.0, 2.5), neckXStep, yaw + neckYStep * 4.0F).m_82549_(state.partCenters[PART_NECK_3]);
        state.partCenters[PART_TAIL_1] = rotateOffsetVec(new Vec3(0.0, -0.5, -3.5), tailXStep, yaw + tailYStep).m_82549_(center);
        state.partCenters[PART_TAIL_2] = rotateOffsetVec(new Vec3(0.0, -0.25, -3.25), tailXStep, yaw + tailYStep * 2.0F).m_82549_(state.partCenters[PART_TAIL_1]);
        state.partCenters[PART_TAIL_3] = rotateOffsetVec(new Vec3(0.0, 0.0, -2.5), tailXStep, yaw + tailYStep * 3.0F).m_82549_(state.partCenters[PART_TAIL_2]);
    }

    /**
     * Per-tick limit on neck rotation: 30 during the roar's first 50 ticks, 40 during the flames'
     * first 70, 30 for whips, otherwise 10.
     */
    private static float neckRotateSpeed(LuxtructosaurusAbilities.State state) {
        if (state.anim == ANIM_ROAR && state.animTicks < 50) {
            return 30.0F;
        } else if (state.anim == ANIM_SPEW_FLAMES && state.animTicks < 70) {
            return 40.0F;
        } else {
            return state.anim == ANIM_LEFT_WHIP || state.anim == ANIM_RIGHT_WHIP ? 30.0F : 10.0F;
        }
    }

    /**
     * Neck pitch targets: thrown back to -140 while roaring, down to 30 until the stomp lands, 60
     * ± 10 swaying while breathing, otherwise -30.
     */
    private static float targetNeckXRot(LuxtructosaurusAbilities.State state) {
        if (state.anim == ANIM_ROAR && state.animTicks < 50) {
            return -140.0F;
        } else if (state.anim == ANIM_STOMP && state.animTicks <= 30) {
            return 30.0F;
        } else {
            return state.anim == ANIM_SPEW_FLAMES && state.animTicks < 70 ? 60.0F + (float)(Math.sin(state.animTicks * 0.4F) * 10.0) : -30.0F;
        }
    }

    private static float targetNeckYRot(ServerPlayer player, LuxtructosaurusAbilities.State state, float bodyYaw) {
        if (state.anim == ANIM_ROAR && state.animTicks < 50) {
            return (float)(Math.sin(state.animTicks * 0.2F) * 40.0);
        } else if (state.anim == ANIM_SPEW_FLAMES && state.animTicks < 70) {
            return (float)(Math.sin(state.animTicks * 0.15F) * 40.0);
        } else {
            // lag is the yaw from 10 ticks ago minus the current yaw, so after a turn the neck
            // points back along the old heading and then catches up as the buffer fills.
            float lag = yawFromBuffer(state, 10) - bodyYaw;
            return player.f_20885_ - bodyYaw + lag;
        }
    }

    private static float targetTailXRot(LuxtructosaurusAbilities.State state) {
        if (state.anim == ANIM_ROAR && state.animTicks < 50) {
            return -20.0F;
        } else if (state.anim != ANIM_LEFT_WHIP && state.anim != ANIM_RIGHT_WHIP) {
            return 0.0F;
        } else {
            // The whip tail swings up to 20 until tick 20, then down to -20.
            return state.animTicks > 20 ? -20.0F : 20.0F;
        }
    }

    private static float targetTailYRot(LuxtructosaurusAbilities.State state, float bodyYaw) {
        if (state.anim == ANIM_LEFT_WHIP) {
            // The tail winds to one side until tick 24, then snaps to the other, with the sides
            // mirrored for the right whip.
            return state.animTicks > 24 ? 70.0F : -70.0F;
        } else if (state.anim == ANIM_RIGHT_WHIP) {
            return state.animTicks > 24 ? -70.0F : 70.0F;
        } else {
            // Relative to the yaw from 20 ticks ago, so the tail trails turns by twice the neck's
            // lag.
            return yawFromBuffer(state, 20) - bodyYaw;
        }
    }

    private static float yawFromBuffer(LuxtructosaurusAbilities.State state, int ticksBack) {
        // & 127 wraps a negative index within the 128 entries: with the pointer at 3, looking back
        // 10 gives -7 & 127 = 121.
        int index = state.yawPointer - ticksBack & 127;
        return state.yawBuffer[index];
    }

    private static float wrapPartDegrees(float degrees) {
        // The Java remainder keeps the sign: -370 becomes -10 and 370 becomes 10.
        return degrees % 360.0F;
    }

    private static Vec3 rotateOffsetVec(Vec3 offset, float xRot, float yRot) {
        // Converts degrees to radians, pitches around X and then yaws around Y, with both angles
        // negated.
        return offset.m_82496_(-xRot * 0.017453292F).m_82524_(-yRot * 0.017453292F);
    }

    /**
     * Respawns each part whose id is -1, or whose entity is missing, of the wrong type or not
     * alive, and puts it at its slot center or at the player if the slot is still null. If a part
     * can't be created the method returns early and the shaker check is skipped too.
     */
    private static void ensureProxies(ServerPlayer player, LuxtructosaurusAbilities.State state) {
        if (player.m_9236_() instanceof ServerLevel level) {
            for(int index = 0; index < PART_COUNT; ++index) {
                if (state.partIds[index] == -1 || !(level.m_6815_(state.partIds[index]) instanceof MorphSauropodPartEntity existing) || !existing.m_6084_()) {
                    MorphSauropodPartEntity part = MorphEntities.SAUROPOD_PART.get().m_20615_(level);
                    if (part == null) {
                        return;
                    }

                    part.setOwner(player);
                    part.setPartIndex(index);
                    Vec3 partPos = state.partCenters[index];
                    if (partPos == null) {
                        part.m_146884_(player.m_20182_());
                    } else {
                        part.setPosCenteredY(partPos);
                    }

                    level.m_7967_(part);
                    state.partIds[index] = part.m_19879_();
                }
            }

            // The same respawn rule for the single shaker entity, which shake() addresses by id.
            if (state.shakerId == -1 || !(level.m_6815_(state.shakerId) instanceof MorphShakerEntity existingShaker) || !existingShaker.m_6084_()) {
                MorphShakerEntity shaker = MorphEntities.SHAKER.get().m_20615_(level);
                if (shaker != null) {
                    shaker.setOwner(player);
                    shaker.m_146884_(player.m_20182_());
                    level.m_7967_(shaker);
                    state.shakerId = shaker.m_19879_();
                }
            }

        }
    }

    /**
     * The multipliers stack. Inside the reduced window a golem hit of 10 becomes 10 * 0.35 * 0.5 =
     * 1.75. Sources in DamageTypeTags.f_268524_ take a further 0.55.
     */
    public static float scaleIncomingDamage(ServerPlayer player, DamageSource source, float amount) {
        LuxtructosaurusAbilities.State state = state(player);
        if (state.reducedDamageTicks > 0) {
            amount *= 0.35F;
        }

        if (source.m_7640_() instanceof DinosaurEntity && !(source.m_7640_() instanceof TremorzillaEntity)) {
            // dinosaurs other than Tremorzilla deal reduced damage
            amount *= 0.65F;
        }

        if (source.m_7639_() instanceof AbstractGolem) {
            amount *= 0.5F;
        }

        if (source.m_7639_() instanceof Warden) {
            amount *= 0.25F;
        }

        if (source.m_269533_(DamageTypeTags.f_268524_)) {
            amount *= 0.55F;
        }

        // Each hit that lands with no window running opens a 10-tick window. That first hit is
        // full strength, and later hits within the window take 35%.
        if (state.reducedDamageTicks == 0) {
            state.reducedDamageTicks = 10;
        }

        return amount;
    }

    private static void sync(ServerPlayer player, LuxtructosaurusAbilities.State state) {
        sync(player, state, 0);
    }

    /**
     * A message goes out when an animation pulse is given or the enrage flag differs from what was
     * last sent. syncedEnraged is updated first, so repeated calls don't send the same state
     * twice.
     */
    private static void sync(ServerPlayer player, LuxtructosaurusAbilities.State state, int animPulse) {
        if (animPulse != 0 || state.enraged != state.syncedEnraged) {
            state.syncedEnraged = state.enraged;
            MorphNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> {
                return player;
            }), new LuxtructosaurusStateMessage(player.m_20148_(), animPulse, state.enraged, animPulse == ANIM_JUMP ? state.jumpTarget : null));
        }
    }

    private static void setEnraged(ServerPlayer player, LuxtructosaurusAbilities.State state, boolean enraged) {
        if (state.enraged != enraged) {
            state.enraged = enraged;
            sync(player, state);
        }

    }

    /**
     * Sends only the enrage flag, with pulse 0, to one viewer, for example when the viewer starts
     * tracking this player.
     */
    public static void syncTo(ServerPlayer viewer, ServerPlayer about) {
        LuxtructosaurusAbilities.State state = STATES.get(about.m_20148_());
        if (state != null) {
            MorphNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> {
                return viewer;
            }), new LuxtructosaurusStateMessage(about.m_20148_(), 0, state.enraged, null));
        }
    }

    /**
     * Removes the state, clears the body yaw record, ends the boss bar and eruption, and tells
     * tracking clients that enrage is off if they last saw it on.
     */
    public static void clear(ServerPlayer player) {
        LuxtructosaurusAbilities.State state = STATES.remove(player.m_20148_());
        SauropodBodyYaw.clear(player.m_20148_());
        if (state != null) {
            endBossPresence(player, state);
        }

        if (state != null && state.syncedEnraged) {
            MorphNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> {
                return player;
            }), new LuxtructosaurusStateMessage(player.m_20148_(), 0, false, null));
        }

    }

    /**
     * Removes state by UUID alone. No boss bar, eruption or client cleanup happens here.
     */
    public static void clear(UUID player) {
        STATES.remove(player);
        SauropodBodyYaw.clear(player);
    }

    static {
        // Unit offset amount and Euclidean distance make distance and distance1 the plain nearest
        // and second-nearest cell distances that placeFissureBlock compares.
        VORONOI_GENERATOR.setOffsetAmount(1.0);
        VORONOI_GENERATOR.setDistanceType(VoronoiGenerator.DistanceType.euclidean);
        STATES = new ConcurrentHashMap<>();
    }

    /**
     * Mutable per-player record, read and written by the static methods above.
     */
    private static final class State {
        int anim = ANIM_NONE;
        /**
         * Ticks since the current animation started, counting from 1 on its first effect tick.
         */
        int animTicks;
        boolean enraged;
        /**
         * Remaining enrage hold in ticks. Enrage can lift only once this is 0.
         */
        int enragedFor;
        int flamesCooldown;
        int roarCooldown;
        int jumpCooldown;
        @Nullable
        Vec3 jumpTarget;
        /**
         * Ground state from the previous tick, used to detect the jump landing.
         */
        boolean prevOnGround = true;
        @Nullable
        BlockPos lastStompPos;
        /**
         * Stomp aftermath ticks left. It also blocks a new stomp impact until it reaches 0.
         */
        int postStopTicks;
        boolean stompMakesFissures;
        int reducedDamageTicks;
        int stepSoundCooldown;
        /**
         * Current shake strength. It decays each tick and mutes footsteps above 1.0.
         */
        float screenShake;
        final float[] yawBuffer = new float[128];
        /**
         * -1 means the yaw buffer has not been seeded yet.
         */
        int yawPointer = -1;
        /**
         * Neck and tail angles in degrees relative to body yaw, eased toward their targets each
         * tick.
         */
        float neckXRot;
        float neckYRot;
        float tailXRot;
        float tailYRot;
        /**
         * Heading captured at the start of a whip, and the spinning yaw derived from it.
         */
        float lastYawBeforeWhip;
        boolean whipYawCaptured;
        float spinYaw;
        /**
         * Chain slot centers, null until the first tickPartChain.
         */
        final Vec3[] partCenters = new Vec3[PART_COUNT];
        /**
         * Entity ids of the proxy parts and the shaker, with -1 meaning none spawned yet.
         */
        final int[] partIds = new int[PART_COUNT];
        int shakerId = -1;
        /**
         * Enrage value last sent to clients.
         */
        boolean syncedEnraged;
        @Nullable
        ACBossEvent bossEvent;
        /**
         * Last eruption status broadcast.
         */
        boolean erupting;
        boolean roaredThisLife;
        /** 0 = alive; >0 = death-throes ticker. */
        int deathTicks;
        /** Set when the death-throes elapsed and the real death is applied. */
        boolean releasingDeath;

        State() {
            Arrays.fill(this.partIds, -1);
        }
    }
}
