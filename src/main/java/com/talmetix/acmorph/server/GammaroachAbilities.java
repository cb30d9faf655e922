/*
 * Runs the Gammaroach morph's ram and spray as a per-player animation state machine on the server.
 * requestAttack and requestSpray start an animation only while the player is in this morph and no
 * animation is running. Each server tick, tick advances the counter, tries ram damage inside a
 * fixed window or spawns the cloud at one set tick, and ends the animation at its length. State is
 * kept in a concurrent map keyed by player UUID, is created on first use and is dropped by clear.
 */
package com.talmetix.acmorph.server;

import com.github.alexmodguy.alexscaves.client.particle.ACParticleRegistry;
import com.github.alexmodguy.alexscaves.server.misc.ACSoundRegistry;
import com.github.alexmodguy.alexscaves.server.potion.ACEffectRegistry;
import com.talmetix.acmorph.MorphType;
import com.talmetix.acmorph.network.GammaroachStateMessage;
import com.talmetix.acmorph.network.MorphNetwork;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.network.PacketDistributor;

/**
 * Morphed Gammaroach abilities:
 *
 * <ul>
 *   <li><b>Ram</b> – a 25-tick attack animation; damage lands once within
 *       ticks 9..14, for {@code (float) getAttributeValue(ATTACK_DAMAGE)},
 *       reach = 1.5 + target width. On hit the attack sound plays.</li>
 *   <li><b>Spray</b> – the 40-tick spray animation; an irradiating area
 *       effect cloud (colour 0x77D60E, radius 2.3 shrinking to nothing,
 *       duration 200, wait time 10) spawns 10 ticks in. 400-tick
 *       cooldown.</li>
 * </ul>
 */
public final class GammaroachAbilities {

    /**
     * Animation ids carried in GammaroachStateMessage; ANIM_NONE means idle, and the requests only
     * start a new animation from it.
     */
    public static final int ANIM_NONE = 0;
    public static final int ANIM_RAM = 1;
    public static final int ANIM_SPRAY = 2;

    private static final int RAM_TIME = 25;
    private static final int SPRAY_TIME = 40;
    /**
     * The window is inclusive, ticks 9 through 14, so a ram gets up to six tries and stops at the
     * first hit that lands.
     */
    private static final int RAM_WINDOW_START = 9;
    private static final int RAM_WINDOW_END = 14;
    private static final double RAM_RANGE_PAD = 1.5;
    private static final int SPRAY_CLOUD_TICK = 10;
    private static final int SPRAY_COOLDOWN = 400;

    private static final int CLOUD_COLOR = 0x77D60E;
    private static final int CLOUD_IRRADIATED_TICKS = 2000;
    private static final float CLOUD_RADIUS = 2.3F;
    private static final int CLOUD_DURATION = 200;
    private static final int CLOUD_WAIT = 10;

    /**
     * sprayCooldown runs independently of anim, so it keeps counting after an animation ends.
     */
    private static final class State {
        int anim = ANIM_NONE;
        int animTicks;
        boolean hitThisAnim;
        int sprayCooldown;
    }

    private static final Map<UUID, State> STATES = new ConcurrentHashMap<>();

    private GammaroachAbilities() {}

    private static State state(ServerPlayer player) {
        // The first call for a player creates an idle State with every counter at zero.
        return STATES.computeIfAbsent(player.m_20148_(), id -> new State());
    }

    public static void requestAttack(ServerPlayer player) {
        if (MorphManager.getType(player) != MorphType.GAMMAROACH) {
            return;
        }
        State state = state(player);
        if (state.anim != ANIM_NONE) {
            return;
        }
        state.anim = ANIM_RAM;
        state.animTicks = 0;
        state.hitThisAnim = false;
        // Only the start of the ram is sent; its end is never broadcast.
        sync(player, ANIM_RAM);
    }

    public static void requestSpray(ServerPlayer player) {
        if (MorphManager.getType(player) != MorphType.GAMMAROACH) {
            return;
        }
        State state = state(player);
        if (state.anim != ANIM_NONE || state.sprayCooldown > 0) {
            return;
        }
        state.anim = ANIM_SPRAY;
        state.animTicks = 0;
        state.hitThisAnim = false;
        // The cooldown is set when the spray is requested, so it also counts down during the
        // 40-tick animation. The next spray can start 400 ticks after this one.
        state.sprayCooldown = SPRAY_COOLDOWN;
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(),
            player.m_20189_(),
            ACSoundRegistry.GAMMAROACH_SPRAY
                .get(), SoundSource.HOSTILE, 1F, 1F);
        sync(player, ANIM_SPRAY);
    }

    public static void tick(ServerPlayer player) {
        State state = state(player);
        // The decrement comes before the idle check so the cooldown still runs down while no
        // animation is playing.
        if (state.sprayCooldown > 0) {
            state.sprayCooldown--;
        }
        if (state.anim == ANIM_NONE) {
            return;
        }
        // Incrementing first means the first tick after a request sees 1, so the cloud spawns on
        // the tenth tick and the ram ends on the twenty-fifth.
        state.animTicks++;
        if (state.anim == ANIM_RAM) {
            if (state.animTicks >= RAM_WINDOW_START &&
                state.animTicks <= RAM_WINDOW_END && !state.hitThisAnim) {
                // A miss returns false and leaves hitThisAnim clear, so the ram is retried on the
                // next tick while the window is open.
                state.hitThisAnim = dealRamDamage(player);
            }
            if (state.animTicks >= RAM_TIME) {
                endAnim(state);
            }
        } else if (state.anim == ANIM_SPRAY) {
            if (state.animTicks == SPRAY_CLOUD_TICK) {
                spawnSprayCloud(player);
            }
            if (state.animTicks >= SPRAY_TIME) {
                endAnim(state);
            }
        }
    }

    private static boolean dealRamDamage(ServerPlayer player) {
        LivingEntity target =
            MorphTargets.pickAimedTarget(player, 3.5);
        // Reach depends on the target: it must be closer than 1.5 plus its own width. For a target
        // 0.6 wide that is 2.1 blocks, within the 3.5 used for aiming.
        if (target == null || target == player || !target.m_6084_() ||
            (target instanceof Player p && (p.m_7500_() || p.m_5833_())) ||
            player.m_20270_(target) >= RAM_RANGE_PAD + target.m_20205_() ||
            !player.m_142582_(target)) {
            return false;
        }
        // The sound plays only when the hurt call reports that damage was applied.
        boolean hit = target.m_6469_(player.m_269291_().m_269075_(player),
            (float) player.m_21133_(Attributes.f_22281_));
        if (hit) {
            player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(),
                player.m_20189_(),
                ACSoundRegistry.GAMMAROACH_ATTACK.get(),
                SoundSource.HOSTILE, 1F, 1F);
        }
        return hit;
    }

    private static void spawnSprayCloud(ServerPlayer player) {
        AreaEffectCloud cloud = new AreaEffectCloud(player.m_9236_(),
            player.m_20185_(), player.m_20186_() + 0.2F, player.m_20189_());
        cloud.m_19724_(
            ACParticleRegistry.GAMMAROACH
                .get());
        cloud.m_19714_(CLOUD_COLOR);
        cloud.m_19716_(new MobEffectInstance(
            ACEffectRegistry.IRRADIATED.get(),
            CLOUD_IRRADIATED_TICKS));
        cloud.m_19712_(CLOUD_RADIUS);
        cloud.m_19734_(CLOUD_DURATION);
        cloud.m_19740_(CLOUD_WAIT);
        // The radius changes each tick by minus radius over duration, -2.3 / 200 = -0.0115, so the
        // cloud shrinks to nothing over its lifetime.
        cloud.m_19738_(-cloud.m_19743_() / cloud.m_19748_());
        cloud.m_19718_(player);
        player.m_9236_().m_7967_(cloud);
    }

    /**
     * Resetting to idle is what lets either request start again.
     */
    private static void endAnim(State state) {
        state.anim = ANIM_NONE;
        state.animTicks = 0;
        state.hitThisAnim = false;
    }

    private static void sync(ServerPlayer player, int animPulse) {
        MorphNetwork.CHANNEL.send(
            PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
            new GammaroachStateMessage(player.m_20148_(), animPulse));
    }

    /**
     * Removing the state also discards any spray cooldown still running, so the next call starts
     * from a fresh idle State.
     */
    public static void clear(UUID player) {
        STATES.remove(player);
    }
}
