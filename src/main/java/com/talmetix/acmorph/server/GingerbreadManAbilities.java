/*
 * Runs the server-side state for players morphed into the gingerbread man: a delayed melee swing,
 * lost limbs, and dancing near a jukebox, each kept in its own UUID-keyed map. requestSwing
 * records a swing along with the aimed target. tick, called per player, lands the hit at tick 8,
 * expires the swing at tick 15, clears lost limbs once m_21223_() reaches m_21233_(), and updates
 * the dance state from the jukebox entry. onHurt and the jukebox hooks fill the maps. Changes
 * reach clients as GingerbreadStateMessage with code 0 for a swing, 1 for the limb mask and 2 for
 * dancing.
 */
package com.talmetix.acmorph.server;

import com.github.alexmodguy.alexscaves.server.item.ACItemRegistry;
import com.github.alexmodguy.alexscaves.server.misc.ACSoundRegistry;
import com.talmetix.acmorph.MorphType;
import com.talmetix.acmorph.network.GingerbreadStateMessage;
import com.talmetix.acmorph.network.MorphNetwork;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.PacketDistributor;

public final class GingerbreadManAbilities {

    /**
     * A swing lasts fifteen ticks from startTick and strikes when exactly eight have passed;
     * targets are picked within 3.0.
     */
    private static final int SWING_LENGTH = 15;
    private static final int SWING_HIT_TICK = 8;
    private static final double SWING_PICK_RANGE = 3.0;

    /**
     * Bits of the limb mask, where a set bit marks a lost limb: 0 means every limb is present, and
     * 1 | 4 = 5 means the left arm and left leg are gone.
     */
    public static final int LIMB_LEFT_ARM = 1;
    public static final int LIMB_RIGHT_ARM = 2;
    public static final int LIMB_LEFT_LEG = 4;
    public static final int LIMB_RIGHT_LEG = 8;

    /**
     * A ping keeps the player eligible to dance for 70 ticks of game time, and only within 15 of
     * that jukebox.
     */
    private static final int JUKEBOX_PING_GRACE = 70;
    private static final double JUKEBOX_RANGE = 15.0;

    /**
     * One pending swing: the tick it began and the entity id aimed at then, or -1 if nothing was
     * aimed at.
     */
    private static final class Swing {
        final int startTick;
        final int victimId;

        Swing(int startTick, int victimId) {
            this.startTick = startTick;
            this.victimId = victimId;
        }
    }

    private static final Map<UUID, Swing> SWINGS = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> LIMBS = new ConcurrentHashMap<>();
    /**
     * Each value is two longs: the game time after which the ping lapses, and the jukebox BlockPos
     * packed into a long.
     */
    private static final Map<UUID, long[]> JUKEBOXES = new ConcurrentHashMap<>();
    /**
     * Holds the dance state last broadcast, so tickDance can send only changes.
     */
    private static final Map<UUID, Boolean> DANCING = new ConcurrentHashMap<>();

    private GingerbreadManAbilities() {}

    /**
     * A swing starts only for a gingerbread morph with no swing pending and m_6047_() false, so
     * requests during the fifteen ticks are ignored; the target chosen now is checked again when
     * the hit lands.
     */
    public static void requestSwing(ServerPlayer player) {
        UUID id = player.m_20148_();
        if (MorphManager.getType(player) != MorphType.GINGERBREAD_MAN
                || SWINGS.containsKey(id) || player.m_6047_()) {
            return;
        }
        LivingEntity victim = MorphTargets.pickAimedTarget(player, SWING_PICK_RANGE);
        SWINGS.put(id, new Swing(player.f_19797_, victim == null ? -1 : victim.m_19879_()));
        // Code 0 announces the swing, and extra is LIMB_LEFT_ARM when m_5737_() is LEFT, otherwise
        // 0.
        boolean left = player.m_5737_() == HumanoidArm.LEFT;
        broadcast(player, 0, left ? LIMB_LEFT_ARM : 0);
    }

    /**
     * Players with no entry read as 0, meaning no limbs are lost.
     */
    public static int limbMask(UUID player) {
        return LIMBS.getOrDefault(player, 0);
    }

    /**
     * Damage under 1.0 never costs a limb. A leg is only at stake while both legs remain or when
     * this hit would take m_21223_() to zero or below, and even then only after a first coin flip;
     * otherwise a one-in-two roll picks an arm, so some hits cost nothing.
     */
    public static void onHurt(ServerPlayer player, float amount) {
        if (amount < 1.0f) {
            return;
        }
        UUID id = player.m_20148_();
        int mask = limbMask(id);
        boolean bothLegs = (mask & (LIMB_LEFT_LEG | LIMB_RIGHT_LEG)) == 0;
        boolean fatal = player.m_21223_() - amount <= 0.0f;
        int lost = 0;
        // Example: with mask 4 and a non-fatal hit, bothLegs is false, so only the arm branch can
        // run; if it rolls LIMB_LEFT_ARM, the mask becomes 5.
        if ((bothLegs || fatal) && player.m_217043_().m_188499_()) {
            lost = player.m_217043_().m_188499_() ? LIMB_LEFT_LEG : LIMB_RIGHT_LEG;
        } else if (player.m_217043_().m_188503_(2) == 0) {
            lost = player.m_217043_().m_188499_() ? LIMB_LEFT_ARM : LIMB_RIGHT_ARM;
        }
        // Rolling a limb that is already lost does nothing, so duplicates send no message and drop
        // no crumbs.
        if (lost == 0 || (mask & lost) != 0) {
            return;
        }
        LIMBS.put(id, mask | lost);
        // Code 1 carries the whole new mask, not just the lost bit, so a client can simply replace
        // what it holds.
        broadcast(player, 1, mask | lost);
        // On half of the losses, and only while m_6084_() holds, one stack of gingerbread crumbs
        // is passed to m_19983_.
        if (player.m_217043_().m_188503_(2) == 0 && player.m_6084_()) {
            player.m_19983_(new ItemStack(ACItemRegistry.GINGERBREAD_CRUMBS.get()));
        }
    }

    /**
     * Each ping overwrites the player's entry, so only the latest jukebox counts, and its 70-tick
     * window starts from the current game time.
     */
    public static void onJukeboxPing(ServerPlayer player, BlockPos jukebox) {
        JUKEBOXES.put(player.m_20148_(), new long[]{player.m_9236_().m_46467_() + JUKEBOX_PING_GRACE, jukebox.m_121878_()});
    }

    /**
     * Drops every player's entry whose packed position matches this jukebox, so all of its dancers
     * stop on their next tick.
     */
    public static void onJukeboxStop(BlockPos jukebox) {
        JUKEBOXES.values().removeIf(entry -> entry[1] == jukebox.m_121878_());
    }

    public static void tick(ServerPlayer player) {
        // Players with other morphs return at once, and their map entries stay until clear.
        if (MorphManager.getType(player) != MorphType.GINGERBREAD_MAN) {
            return;
        }
        UUID id = player.m_20148_();
        Swing swing = SWINGS.get(id);
        if (swing != null) {
            // tickSwing runs before the expiry check, so the hit at tick 8 is reached before the
            // swing is removed at tick 15.
            tickSwing(player, swing);
            if (player.f_19797_ - swing.startTick >= SWING_LENGTH) {
                SWINGS.remove(id);
            }
        }
        // All limbs come back at once when m_21223_() is at least m_21233_(); code 1 with 0 tells
        // clients that the mask is empty.
        if (limbMask(id) != 0 && player.m_21223_() >= player.m_21233_()) {
            LIMBS.remove(id);
            broadcast(player, 1, 0);
        }
        tickDance(player);
    }

    /**
     * Acts only when elapsed equals SWING_HIT_TICK exactly, so each swing can strike at most once.
     */
    private static void tickSwing(ServerPlayer player, Swing swing) {
        int elapsed = player.f_19797_ - swing.startTick;
        if (elapsed != SWING_HIT_TICK) {
            return;
        }
        // Damage is the player's Attributes.f_22281_ value, read at the moment of the hit.
        float damage = (float) player.m_21133_(Attributes.f_22281_);
        // The stored target is used only if its id still resolves to a LivingEntity whose
        // m_6084_() holds; otherwise a fresh aimed pick is tried.
        LivingEntity victim = swing.victimId == -1 ? null
                : player.m_9236_().m_6815_(swing.victimId) instanceof LivingEntity living && living.m_6084_() ? living : null;
        if (victim == null) {
            victim = MorphTargets.pickAimedTarget(player, SWING_PICK_RANGE);
        }
        // The hit lands, and the sound plays, only if a target exists, m_142582_ holds or the
        // target is multipart, the distance is under both m_20205_() values plus 1.0 (0.6 + 0.6 +
        // 1.0 = 2.2), and m_6469_ returns true.
        if (victim == null || !(player.m_142582_(victim) || MorphTargets.isMultipart(victim))
                || MorphTargets.distanceTo(player, victim) >= player.m_20205_() + victim.m_20205_() + 1.0
                || !victim.m_6469_(player.m_269291_().m_269075_(player), damage)) {
            return;
        }
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                ACSoundRegistry.GINGERBREAD_MAN_ATTACK.get(), SoundSource.HOSTILE, 1.0f, 1.0f);
    }

    /**
     * A lapsed ping is removed. Dancing needs a live ping, the still check (m_165925_() under
     * 0.003 and m_20142_() false), and the player within 15 of the jukebox.
     */
    private static void tickDance(ServerPlayer player) {
        UUID id = player.m_20148_();
        long[] jukebox = JUKEBOXES.get(id);
        boolean shouldDance = false;
        if (jukebox != null) {
            if (player.m_9236_().m_46467_() > jukebox[0]) {
                JUKEBOXES.remove(id);
            } else {
                BlockPos pos = BlockPos.m_122022_(jukebox[1]);
                boolean still = player.m_20184_().m_165925_() < 0.003 && !player.m_20142_();
                shouldDance = still && pos.m_203195_(player.m_20182_(), JUKEBOX_RANGE);
            }
        }
        boolean dancing = DANCING.getOrDefault(id, false);
        // Code 2 is sent only on a change, with 1 to start and 0 to stop.
        if (shouldDance != dancing) {
            DANCING.put(id, shouldDance);
            broadcast(player, 2, shouldDance ? 1 : 0);
        }
    }

    /**
     * Sends to everyone tracking the player and to the player itself.
     */
    private static void broadcast(ServerPlayer player, int code, int extra) {
        MorphNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new GingerbreadStateMessage(player.m_20148_(), code, extra));
    }

    /**
     * Sends a single viewer the state of another player, leaving out defaults: the mask only when
     * it is non-zero, and dancing only when it is true.
     */
    public static void syncTo(ServerPlayer viewer, ServerPlayer about) {
        UUID id = about.m_20148_();
        int mask = limbMask(id);
        if (mask != 0) {
            MorphNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> viewer),
                    new GingerbreadStateMessage(id, 1, mask));
        }
        if (DANCING.getOrDefault(id, false)) {
            MorphNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> viewer),
                    new GingerbreadStateMessage(id, 2, 1));
        }
    }

    /**
     * Clients are told to restore limbs or stop dancing only when such state existed; every entry
     * is then dropped through clear(UUID).
     */
    public static void clear(ServerPlayer player) {
        UUID id = player.m_20148_();
        if (LIMBS.remove(id) != null) {
            broadcast(player, 1, 0);
        }
        if (Boolean.TRUE.equals(DANCING.remove(id))) {
            broadcast(player, 2, 0);
        }
        clear(id);
    }

    /**
     * Resets the maps only, without sending any messages, for callers that hold just a UUID.
     */
    public static void clear(UUID player) {
        SWINGS.remove(player);
        LIMBS.remove(player);
        JUKEBOXES.remove(player);
        DANCING.remove(player);
    }
}
