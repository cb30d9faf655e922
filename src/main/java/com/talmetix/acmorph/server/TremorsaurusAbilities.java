package com.talmetix.acmorph.server;

import com.github.alexmodguy.alexscaves.server.misc.ACSoundRegistry;
import com.github.alexmodguy.alexscaves.server.misc.ACTagRegistry;
import com.talmetix.acmorph.MorphEntities;
import com.talmetix.acmorph.MorphQuery;
import com.talmetix.acmorph.MorphType;
import com.talmetix.acmorph.entity.MorphShakerEntity;
import com.talmetix.acmorph.network.MorphNetwork;
import com.talmetix.acmorph.network.TremorsaurusGrabMessage;
import com.talmetix.acmorph.network.TremorsaurusStateMessage;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.util.LandRandomPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

/**
 * Tremorsaurus morph abilities: bite attack, maul/grab, roar, and a meter that refills over time to enable the
 * roar. Actions are blocked while the player is ridden, except requests made on behalf of the rider.
 */
public final class TremorsaurusAbilities {

    public static final int ANIM_NONE = 0, ANIM_SNIFF = 1, ANIM_SPEAK = 2, ANIM_ROAR = 3, ANIM_BITE = 4, ANIM_SHAKE_PREY = 5;

    private static final int SNIFF_TIME = 30, SPEAK_TIME = 15, ROAR_TIME = 55;
    private static final int BITE_TIME = 15, BITE_WINDOW_START = 11, BITE_WINDOW_END = 12;
    private static final double BITE_RANGE_PAD = 2.0, BITE_KNOCKBACK = 0.5;
    private static final int SHAKE_PREY_TIME = 40, SHAKE_RELEASE_TICK = 35, SHAKE_DAMAGE_INTERVAL = 10, SHAKE_DAMAGE_BASE = 5;
    private static final float SHAKE_HOLD_RANGE = 10.0F;
    /**
     * Jaw position in current-head-local space.
     */
    private static final Vec3 SHAKE_JAW_OFFSET = new Vec3(0.0, -0.75, 3.0);
    /**
     * Reach of the crosshair ray used for bites and grabs.
     */
    private static final double AIM_RANGE = 10.0;
    private static final int ROAR_SOUND_TICK = 5, ROAR_SCATTER_END = 40, ROAR_SCATTER_TIME = 30, ROAR_WEAKNESS_TICKS = 200;
    /**
     * At 0.0035 per tick an empty meter needs 1 / 0.0035, about 286 ticks, to fill. Roar spends it
     * all at once.
     */
    private static final float METER_PER_TICK = 0.0035F;
    private static final int HEAL_INTERVAL = 100;
    private static final float HEAL_AMOUNT = 2.0F;
    private static final double STOMP_DISTANCE = 2.2;
    private static final float STOMP_VOLUME = 2.0F, STOMP_SHAKE = 1.0F, ROAR_SHAKE = 1.0F;

    private static final class State {
        int anim = ANIM_NONE, animTicks;
        boolean hitThisAnim;
        int heldMobId = -1;
        /**
         * Player held during a maul, so their client can be told when the grab ends.
         */
        UUID heldPlayer;
        int roarScatterTime, lastScareTimestamp;
        float meter;
        double stompDistance;
        /**
         * Entity id of the shaker that emits this player's screen shakes.
         */
        int shakerId = -1;

        /**
         * These start at values no real state can match. The first tick therefore always sends a
         * full sync.
         */
        float syncedMeter = -1.0F;
        int syncedHeldMobId = Integer.MIN_VALUE;
    }

    private static final Map<UUID, State> STATES = new ConcurrentHashMap<>();

    private TremorsaurusAbilities() {}

    private static State state(ServerPlayer player) {
        // Creates the state on first use. meterAmount and isRooted only read and never create one.
        return STATES.computeIfAbsent(player.m_20148_(), id -> new State());
    }

    /**
     * Roar meter fill, from 0 to 1.
     */
    public static float meter(ServerPlayer player) {
        return state(player).meter;
    }

    public static float meterAmount(UUID player) {
        State state = STATES.get(player);
        return state == null ? 0.0F : state.meter;
    }

    /**
     * Id of the mob held in the jaws while shaking prey, otherwise -1.
     */
    private static int heldRenderId(State state) {
        return state.anim == ANIM_SHAKE_PREY ? state.heldMobId : -1;
    }

    /**
     * Whether the current animation (roar or prey shake) roots the player in place.
     */
    public static boolean isRooted(UUID player) {
        State state = STATES.get(player);
        return state != null && (state.anim == ANIM_ROAR || state.anim == ANIM_SHAKE_PREY);
    }

    private static boolean canAct(ServerPlayer player) {
        return canAct(player, false);
    }

    private static boolean canAct(ServerPlayer player, boolean fromRider) {
        // requests issued by the rider still work while the player is ridden
        return MorphManager.getType(player) == MorphType.TREMORSAURUS && !MorphQuery.isStunned(player)
                && (fromRider || !TremorsaurusRiding.isRidden(player));
    }

    /**
     * Starts a bite at whatever the player is aiming at.
     */
    public static void requestAttack(ServerPlayer player) {
        attack(player, player, false);
    }

    /**
     * Bite triggered by the rider: {@code mount} performs the bite, aimed along {@code rider}'s view.
     */
    public static void requestRiderAttack(ServerPlayer mount, ServerPlayer rider) {
        attack(mount, rider, true);
    }

    private static void attack(ServerPlayer mount, ServerPlayer aimer, boolean fromRider) {
        if (!canAct(mount, fromRider)) {
            return;
        }
        State state = state(mount);
        if (state.anim != ANIM_NONE) {
            return;
        }
        HitResult hit = ProjectileUtil.m_278180_(aimer,
                entity -> !entity.m_7306_(mount) && !entity.m_7306_(aimer) && !aimer.m_7307_(entity), AIM_RANGE);
        // The target is captured now but resolved only inside the bite window. -1 still plays a
        // bite that cannot hit.
        state.heldMobId = hit instanceof EntityHitResult entityHit ? entityHit.m_82443_().m_19879_() : -1;
        startAnim(mount, state, ANIM_BITE);
    }

    /**
     * Grabs the aimed-at entity and shakes it; does nothing without a target, against ungrabbable bosses or
     * while on cooldown.
     */
    public static void requestMaul(ServerPlayer player) {
        if (!canAct(player)) {
            return;
        }
        State state = state(player);
        if (state.anim != ANIM_NONE) {
            return;
        }
        HitResult hit = ProjectileUtil.m_278180_(player,
                entity -> !entity.m_7306_(player) && !player.m_7307_(entity), AIM_RANGE);
        if (!(hit instanceof EntityHitResult entityHit)) {
            return;
        }
        Entity victim = entityHit.m_82443_();
        if (MorphTargets.isUngrabbableBoss(victim)) {
            return;
        }
        // The 200-tick cooldown is only spent once a valid, grabbable target has been found.
        if (!MorphCooldowns.tryUse(player, "tremorsaurus_grab", 200)) {
            return;
        }
        state.heldMobId = victim.m_19879_();
        startAnim(player, state, ANIM_SHAKE_PREY);
    }

    /**
     * Roars if the meter is full; the roar empties it.
     */
    public static void requestRoar(ServerPlayer player) {
        requestRoar(player, false);
    }

    /**
     * With {@code fromRider} set, the roar also works while the player is ridden.
     */
    public static void requestRoar(ServerPlayer player, boolean fromRider) {
        if (!canAct(player, fromRider)) {
            return;
        }
        State state = state(player);
        if (state.anim != ANIM_NONE || state.meter < 1.0F) {
            return;
        }
        // Emptied before startAnim so the sync it sends already carries the zero meter.
        state.meter = 0.0F;
        startAnim(player, state, ANIM_ROAR);
    }

    private static void startAnim(ServerPlayer player, State state, int anim) {
        state.anim = anim;
        state.animTicks = 0;
        state.hitThisAnim = false;
        sync(player, anim);
    }

    /**
     * Per-tick update: recharges the meter, heals, stomps, scatters mobs after a roar, advances animations and
     * syncs state.
     */
    public static void tick(ServerPlayer player) {
        State state = state(player);
        // Ensure the shaker first, so that stomp and roar shakes later this tick have an entity to
        // use.
        ensureShaker(player, state);
        if (state.meter < 1.0F) {
            state.meter = Math.min(state.meter + METER_PER_TICK, 1.0F);
        }
        // 2 health every 100 ticks, only while below max.
        if (player.f_19797_ % HEAL_INTERVAL == 0 && player.m_21223_() < player.m_21233_()) {
            player.m_5634_(HEAL_AMOUNT);
        }
        tickTread(player, state);
        // Decremented before scareMobs, so a timer of 30 runs 30 scatter ticks.
        if (state.roarScatterTime > 0) {
            state.roarScatterTime--;
            scareMobs(player, state);
        }
        tickAnim(player, state);

        // resend when the held mob changes, or to the player when the meter fills or moves noticeably
        if (heldRenderId(state) != state.syncedHeldMobId) {
            state.syncedHeldMobId = heldRenderId(state);
            sync(player, ANIM_NONE);
            return;
        }
        // Crossing the full mark is always sent. Otherwise a send needs a change of more than
        // 0.05, so a recharging meter goes out every 15 ticks (15 x 0.0035 = 0.0525).
        boolean edge = (state.meter >= 1.0F) != (state.syncedMeter >= 1.0F);
        if (edge || Math.abs(state.meter - state.syncedMeter) > 0.05F) {
            state.syncedMeter = state.meter;
            MorphNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                    new TremorsaurusStateMessage(player.m_20148_(), ANIM_NONE, state.meter, heldRenderId(state)));
        }
    }

    private static void tickAnim(ServerPlayer player, State state) {
        if (state.anim == ANIM_NONE) {
            return;
        }
        state.animTicks++;
        switch (state.anim) {
            case ANIM_SNIFF -> {
                if (state.animTicks >= SNIFF_TIME) {
                    endAnim(player, state);
                }
            }
            case ANIM_SPEAK -> {
                if (state.animTicks == ROAR_SOUND_TICK) {
                    player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                            ACSoundRegistry.TREMORSAURUS_IDLE.get(), SoundSource.HOSTILE, 1.0F, 1.0F);
                }
                if (state.animTicks >= SPEAK_TIME) {
                    endAnim(player, state);
                }
            }
            case ANIM_ROAR -> {
                if (state.animTicks == ROAR_SOUND_TICK) {
                    player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                            ACSoundRegistry.TREMORSAURUS_ROAR.get(), SoundSource.HOSTILE, 4.0F, 1.0F);
                }
                // The shake and the scatter timer are re-armed on every tick from 5 to 40. Mobs
                // keep fleeing until about 30 ticks after tick 40, which is 15 ticks past the end
                // of the roar at 55.
                if (state.animTicks >= ROAR_SOUND_TICK && state.animTicks <= ROAR_SCATTER_END) {
                    shake(player, state, ROAR_SHAKE);
                    state.roarScatterTime = ROAR_SCATTER_TIME;
                }
                if (state.animTicks >= ROAR_TIME) {
                    endAnim(player, state);
                }
            }
            case ANIM_BITE -> {
                // Damage can land on tick 11 or 12. If the target fails the checks on tick 11,
                // tick 12 tries again. Once the checks pass, dealBite clears the target, so there
                // is never a second attempt.
                if (state.animTicks >= BITE_WINDOW_START && state.animTicks <= BITE_WINDOW_END && !state.hitThisAnim) {
                    state.hitThisAnim = dealBite(player, state);
                }
                if (state.animTicks >= BITE_TIME) {
                    endAnim(player, state);
                }
            }
            case ANIM_SHAKE_PREY -> {
                tickShakePrey(player, state);
                if (state.animTicks >= SHAKE_PREY_TIME) {
                    endAnim(player, state);
                }
            }
            // An unknown animation id is ended on its first tick.
            default -> endAnim(player, state);
        }
    }

    /**
     * Bites the aimed-at mob if it is alive, visible and within reach; returns whether damage landed.
     */
    private static boolean dealBite(ServerPlayer player, State state) {
        Entity victim = state.heldMobId == -1 ? null : player.m_9236_().m_6815_(state.heldMobId);
        if (victim == null || !victim.m_6084_() || victim == player
                || victim instanceof Player p && (p.m_7500_() || p.m_5833_())
                || !player.m_142582_(victim)
                || player.m_20270_(victim) >= player.m_20205_() + victim.m_20205_() + BITE_RANGE_PAD) {
            return false;
        }
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                ACSoundRegistry.TREMORSAURUS_BITE.get(), SoundSource.HOSTILE, 1.0F, 1.0F);
        boolean hurt = victim.m_6469_(player.m_269291_().m_269075_(player),
                (float) player.m_21133_(Attributes.f_22281_));
        if (victim instanceof LivingEntity living) {
            living.m_147240_(BITE_KNOCKBACK, player.m_20185_() - victim.m_20185_(), player.m_20189_() - victim.m_20189_());
        }
        // Cleared whether or not damage was accepted, so each bite gets at most one damage
        // attempt.
        state.heldMobId = -1;
        return hurt;
    }

    /**
     * Pins the held mob to the jaw position and damages it periodically; lets go once it dies, escapes the hold
     * range or the release tick passes.
     */
    private static void tickShakePrey(ServerPlayer player, State state) {
        Entity victim = state.heldMobId == -1 ? null : player.m_9236_().m_6815_(state.heldMobId);
        boolean held = victim != null && victim.m_6084_()
                && state.animTicks <= SHAKE_RELEASE_TICK
                && victim.m_20270_(player) < SHAKE_HOLD_RANGE
                && !(victim instanceof Player p && (p.m_7500_() || p.m_5833_()));
        if (held) {
            Vec3 jaw = shakePreyPos(player, state);
            // Velocity is set to the full gap between the prey and the jaw, so the prey reaches
            // the jaw in one tick.
            victim.m_20334_(jaw.f_82479_ - victim.m_20185_(), jaw.f_82480_ - victim.m_20186_(), jaw.f_82481_ - victim.m_20189_());
            victim.f_19789_ = 0.0F;
            victim.f_19864_ = true;
            if (victim instanceof ServerPlayer prey) {
                // tell the held player's client where the jaw is
                prey.f_19789_ = 0.0F;
                MorphNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> prey),
                        new TremorsaurusGrabMessage(true, jaw.f_82479_, jaw.f_82480_, jaw.f_82481_));
                // Only set for player prey, since only their client needs the release message.
                state.heldPlayer = prey.m_20148_();
            }
            // With release at tick 35, damage falls on ticks 10, 20 and 30. That is three hits of
            // 5 or 6 each.
            if (state.animTicks % SHAKE_DAMAGE_INTERVAL == 0) {
                victim.m_6469_(player.m_269291_().m_269075_(player), SHAKE_DAMAGE_BASE + player.m_217043_().m_188503_(2));
            }
        } else if (state.heldMobId != -1) {
            // prey no longer held: damp its motion and let go
            if (victim != null) {
                victim.m_20256_(victim.m_20184_().m_82490_(0.6));
            }
            state.heldMobId = -1;
            releaseHeldPlayer(player, state);
            player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    ACSoundRegistry.TREMORSAURUS_THROW.get(), SoundSource.HOSTILE, 1.0F, 1.0F);
        }
    }

    /**
     * Tells a held player's client that the grab has ended.
     */
    private static void releaseHeldPlayer(ServerPlayer player, State state) {
        if (state.heldPlayer == null) {
            return;
        }
        // The held player is only found if they are in the same level as the mount.
        if (player.m_9236_().m_46003_(state.heldPlayer) instanceof ServerPlayer prey) {
            MorphNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> prey),
                    new TremorsaurusGrabMessage(false, 0.0, 0.0, 0.0));
        }
        state.heldPlayer = null;
    }

    /**
     * World position of the grabbed mob: the jaw offset in local space, rotated onto the head's pitch and yaw
     * and added to the eye position, dropping over the first ticks of the grab and swaying side to side
     * afterwards.
     */
    private static Vec3 shakePreyPos(ServerPlayer player, State state) {
        Vec3 jaw = SHAKE_JAW_OFFSET;
        // Over the first 5 ticks the prey drops linearly by up to 1.5. At tick 5 the local y is
        // -0.75 - 1.5 = -2.25.
        if (state.animTicks <= 5) {
            jaw = jaw.m_82492_(0.0, 1.5F * (state.animTicks / 5.0F), 0.0);
        } else if (state.animTicks < SHAKE_RELEASE_TICK) {
            // From tick 6 to 34 the jaw swings around the vertical axis by up to 0.8 radians. From
            // the release tick on it holds the plain offset.
            jaw = jaw.m_82524_(0.8F * (float) Math.cos(player.f_19797_ * 0.6F));
        }
        // Pitch is applied before yaw. 0.017453292 is pi / 180, converting degrees to radians.
        Vec3 head = jaw.m_82496_(-player.m_146909_() * 0.017453292F).m_82524_(-player.m_6080_() * 0.017453292F);
        return player.m_146892_().m_82549_(head);
    }

    /**
     * The roar spares the mount's passenger and players the mount is owned by.
     */
    private static boolean isKin(ServerPlayer mount, LivingEntity other) {
        return other == mount.m_146895_() || other instanceof Player rider
                && TremorsaurusRiding.isOwnedBy(mount.m_20148_(), rider);
    }

    /**
     * While roaring, mobs within 30 blocks horizontally and 10 vertically flee and get Weakness for 10 seconds.
     */
    private static void scareMobs(ServerPlayer player, State state) {
        // The timestamp advances at most every 4 ticks. Mob paths are only reset on those ticks,
        // so a flee path survives between resets.
        if (player.f_19797_ - state.lastScareTimestamp > 3) {
            state.lastScareTimestamp = player.f_19797_;
        }
        List<LivingEntity> mobs = player.m_9236_().m_45976_(LivingEntity.class,
                player.m_20191_().m_82377_(30.0, 10.0, 30.0));
        for (LivingEntity living : mobs) {
            if (living == player || living.m_6095_().m_204039_(ACTagRegistry.RESISTS_TREMORSAURUS_ROAR) || living.m_7307_(player) || isKin(player, living)) {
                continue;
            }
            // Sitting tamed animals keep their path and target. They still receive Weakness below.
            if (living instanceof PathfinderMob mob && !(mob instanceof TamableAnimal tamable && tamable.m_21825_())) {
                mob.m_6710_(null);
                mob.m_6703_(null);
                // Grounded mobs lose 30% of their horizontal speed and gain a random nudge of at
                // most 0.05 per axis.
                if (mob.m_20096_()) {
                    Vec3 randomShake = new Vec3(player.m_217043_().m_188501_() - 0.5F, 0.0,
                            player.m_217043_().m_188501_() - 0.5F).m_82490_(0.1F);
                    mob.m_20256_(mob.m_20184_().m_82542_(0.7F, 1.0F, 0.7F).m_82549_(randomShake));
                }
                if (state.lastScareTimestamp == player.f_19797_) {
                    mob.m_21573_().m_26573_();
                }
                // A new flee target is picked only once the current path is done. It lies up to 15
                // blocks horizontally and 7 vertically, away from the player, and is walked at
                // speed 2.0.
                if (mob.m_21573_().m_26571_()) {
                    Vec3 away = LandRandomPos.m_148521_(mob, 15, 7, player.m_20182_());
                    if (away != null) {
                        mob.m_21573_().m_26519_(away.f_82479_, away.f_82480_, away.f_82481_, 2.0);
                    }
                }
            }
            // Reapplied on every scatter tick, so the 200 ticks count from the last scatter tick.
            // Players not excluded above are affected too.
            living.m_7292_(new MobEffectInstance(MobEffects.f_19613_, ROAR_WEAKNESS_TICKS, 0, true, true));
        }
    }

    /**
     * Plays a stomp and shakes the ground once per 2.2 blocks walked on land.
     */
    private static void tickTread(ServerPlayer player, State state) {
        // Leaving the ground or entering water resets progress. A stomp needs 2.2 blocks of one
        // continuous stretch on land.
        if (!player.m_20096_() || player.m_20069_()) {
            state.stompDistance = 0.0;
            return;
        }
        // horizontal distance moved this tick
        Vec3 delta = MorphMotion.delta(player);
        state.stompDistance += Math.sqrt(delta.f_82479_ * delta.f_82479_ + delta.f_82481_ * delta.f_82481_);
        if (state.stompDistance < STOMP_DISTANCE) {
            return;
        }
        state.stompDistance = 0.0;
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                ACSoundRegistry.TREMORSAURUS_STOMP.get(), SoundSource.HOSTILE, STOMP_VOLUME, 1.0F);
        shake(player, state, STOMP_SHAKE);
    }

    private static void shake(ServerPlayer player, State state, float amount) {
        if (player.m_9236_() instanceof ServerLevel level && level.m_6815_(state.shakerId) instanceof MorphShakerEntity shaker) {
            shaker.shake(amount);
        }
    }

    /**
     * Keeps a live shaker entity owned by the player in the world, spawning a new one at the player when needed.
     */
    private static void ensureShaker(ServerPlayer player, State state) {
        if (!(player.m_9236_() instanceof ServerLevel level)) {
            return; // server-only
        }
        // Respawns the shaker when the stored id is -1, or when its entity is gone or dead.
        if (state.shakerId != -1 && level.m_6815_(state.shakerId) instanceof MorphShakerEntity live && live.m_6084_()) {
            return;
        }
        MorphShakerEntity shaker = MorphEntities.SHAKER.get().m_20615_(level);
        if (shaker == null) {
            return;
        }
        shaker.setOwner(player);
        shaker.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
        level.m_7967_(shaker);
        state.shakerId = shaker.m_19879_();
    }

    private static void endAnim(ServerPlayer player, State state) {
        // prey still held when the shake ends is dropped with the throw sound
        if (state.anim == ANIM_SHAKE_PREY && state.heldMobId != -1) {
            // Only a shake that ends with prey still held plays the throw sound.
            state.heldMobId = -1;
            player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    ACSoundRegistry.TREMORSAURUS_THROW.get(), SoundSource.HOSTILE, 1.0F, 1.0F);
        }
        releaseHeldPlayer(player, state);
        state.anim = ANIM_NONE;
        state.animTicks = 0;
        state.hitThisAnim = false;
        // Also drops a bite target that was never hit.
        state.heldMobId = -1;
    }

    private static void sync(ServerPlayer player, int animPulse) {
        State state = state(player);
        // Records what was sent, so the change checks in tick do not send it again.
        state.syncedMeter = state.meter;
        state.syncedHeldMobId = heldRenderId(state);
        MorphNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new TremorsaurusStateMessage(player.m_20148_(), animPulse, state.meter, state.syncedHeldMobId));
    }

    public static void clear(ServerPlayer player) {
        // Release the grab and remove the shaker before dropping the state, because both need the
        // stored ids.
        State state = STATES.get(player.m_20148_());
        if (state != null) {
            releaseHeldPlayer(player, state);
        }
        if (state != null && player.m_9236_() instanceof ServerLevel level && state.shakerId != -1
                && level.m_6815_(state.shakerId) instanceof MorphShakerEntity shaker) {
            shaker.m_146870_();
        }
        clear(player.m_20148_());
    }

    /**
     * Removes the state only. It neither releases a held player nor removes the shaker.
     */
    public static void clear(UUID player) {
        STATES.remove(player);
    }
}
