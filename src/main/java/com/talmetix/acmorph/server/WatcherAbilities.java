package com.talmetix.acmorph.server;

import com.github.alexmodguy.alexscaves.server.misc.ACSoundRegistry;
import com.talmetix.acmorph.MorphType;
import com.talmetix.acmorph.network.MorphNetwork;
import com.talmetix.acmorph.network.WatcherAttackAnimationMessage;
import com.talmetix.acmorph.network.WatcherShadeMessage;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

/**
 * Server-side Watcher form: the two-animation melee swing with its damage tick,
 * and Shade mode, during which the player gets real creative flight.
 *
 * Shade is entered when a lash swing ({@link #requestShadeLash}) lands a hit;
 * that hit also arms the lash cooldown. Plain swings from {@link #requestAttack}
 * never set it. Shade ends automatically after {@link #SHADE_DURATION_TICKS},
 * or when the lash key is pressed again while in Shade.
 */
public final class WatcherAbilities {

    /** Animation codes sent to clients. */
    public static final int ATTACK_0 = 0;
    public static final int ATTACK_1 = 1;

    /**
     * The swing lasts 15 ticks and deals damage once, on tick 8; no other tick applies damage.
     */
    private static final int ANIM_LENGTH = 15;
    private static final int ATTACK_DAMAGE_TICK = 8;
    /** Extra reach (past contact) for the melee swing. */
    private static final double ATTACK_REACH_PAD = 0.5;
    private static final double ATTACK_KNOCKBACK = 0.5;
    /** A target must be within this range for the Shade lash to start. */
    private static final double LASH_TARGET_RANGE = 20D;
    private static final long SHADE_DURATION_TICKS = 300L;
    /** Starts when the lash hit connects. */
    private static final long SHADE_LASH_COOLDOWN_TICKS = 600L;

    /**
     * Holds at most one swing per player. Both request paths refuse while an entry exists, so
     * swings never overlap.
     */
    private static final Map<UUID, Action> ACTIVE = new ConcurrentHashMap<>();
    private static final Set<UUID> SHADE = ConcurrentHashMap.newKeySet();
    /**
     * Present only while the player is in Shade. It records whether they could fly before Shade
     * forced flight on.
     */
    private static final Map<UUID, Boolean> PREV_MAYFLY = new ConcurrentHashMap<>();
    /** Server-time tick at which each player's current Shade period auto-ends. */
    private static final Map<UUID, Long> SHADE_UNTIL = new ConcurrentHashMap<>();
    /** Server-time tick at which each player's Shade lash-out becomes available again. */
    private static final Map<UUID, Long> COOLDOWN_UNTIL = new ConcurrentHashMap<>();

    private WatcherAbilities() {
    }

    /**
     * State for one swing. hitTargets holds entity ids, so the same entity is never damaged twice
     * in one swing.
     */
    private static final class Action {
        final int startTick;
        final int animCode;
        final boolean lash;
        final Set<Integer> hitTargets = new HashSet<>();

        Action(int startTick, int animCode, boolean lash) {
            this.startTick = startTick;
            this.animCode = animCode;
            this.lash = lash;
        }
    }

    /** Plain swing - no entry effect, no Shade-lash cooldown. */
    public static void requestAttack(ServerPlayer player) {
        if (MorphManager.getType(player) != MorphType.WATCHER || ACTIVE.containsKey(player.m_20148_())) return;
        // A plain swing picks either animation at random. A lash always uses ATTACK_1.
        beginSwing(player, player.m_217043_().m_188499_() ? ATTACK_0 : ATTACK_1, false);
    }

    /**
     * Shade key for a Watcher-morphed player: exit Shade if active, otherwise
     * lash out - swing only if off Shade-lash cooldown and a valid target is in
     * range; Shade and the cooldown start only if the swing hits (see {@link #tick}).
     */
    public static void requestShadeLash(ServerPlayer player) {
        if (MorphManager.getType(player) != MorphType.WATCHER) return;
        UUID id = player.m_20148_();
        if (SHADE.contains(id)) {
            // Already in Shade: the same key toggles it back off.
            setShade(player, false);
            return;
        }
        // Don't start a second swing mid-swing.
        if (ACTIVE.containsKey(id)) return;
        Long cooldownUntil = COOLDOWN_UNTIL.get(id);
        // The cooldown is compared against level game time, not the per-player counter used for
        // swing timing.
        if (cooldownUntil != null && player.m_9236_().m_46467_() < cooldownUntil) return;
        if (!hasLashTargetNearby(player)) return;
        beginSwing(player, ATTACK_1, true);
    }

    private static void beginSwing(ServerPlayer player, int which, boolean lash) {
        ACTIVE.put(player.m_20148_(), new Action(player.f_19797_, which, lash));
        MorphNetwork.CHANNEL.send(
                PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new WatcherAttackAnimationMessage(player.m_20148_(), which));
        // This is the difference of two random values, scaled by 0.2 around 1. For example, 0.7
        // and 0.2 give a pitch of 1.1.
        float pitch = (player.m_217043_().m_188501_() - player.m_217043_().m_188501_()) * 0.2F + 1F;
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                ACSoundRegistry.WATCHER_ATTACK.get(), SoundSource.HOSTILE, 1F, pitch);
    }

    private static boolean hasLashTargetNearby(ServerPlayer player) {
        // The box is cubic, so its corners reach past 20 blocks. The distance check below trims it
        // to a true 20-block range.
        AABB box = player.m_20191_().m_82400_(LASH_TARGET_RANGE);
        for (LivingEntity candidate : player.m_9236_().m_45976_(LivingEntity.class, box)) {
            if (candidate == player || !candidate.m_6084_() || candidate.m_5833_()) continue;
            if (player.m_20270_(candidate) > LASH_TARGET_RANGE) continue;
            return true;
        }
        return false;
    }

    public static void tick(ServerPlayer player) {
        UUID id = player.m_20148_();

        Long shadeUntil = SHADE_UNTIL.get(id);
        // Auto-exit runs before the swing step, and at exactly the deadline because of >=.
        if (shadeUntil != null && player.m_9236_().m_46467_() >= shadeUntil) {
            setShade(player, false);
        }

        Action action = ACTIVE.get(id);
        if (action == null) return;
        int elapsed = player.f_19797_ - action.startTick;
        // The test uses equality, so damage applies at most once per swing.
        if (elapsed == ATTACK_DAMAGE_TICK) {
            boolean hit = dealDamage(player, action);
            // A lash that misses starts neither Shade nor the cooldown. The player can lash again
            // once the swing ends.
            if (action.lash && hit) {
                long now = player.m_9236_().m_46467_();
                COOLDOWN_UNTIL.put(id, now + SHADE_LASH_COOLDOWN_TICKS);
                // Both times come from the same moment. A hit at 1000 keeps Shade until 1300 and
                // allows the next lash at 1600.
                SHADE_UNTIL.put(id, now + SHADE_DURATION_TICKS);
                setShade(player, true);
            }
        }
        if (elapsed >= ANIM_LENGTH) ACTIVE.remove(id);
    }

    private static boolean dealDamage(ServerPlayer player, Action action) {
        float damage = (float) player.m_21133_(Attributes.f_22281_);
        // The search box is centered on the player, so it has to be wide enough
        // to cover canReach()'s limit (player + target widths + ATTACK_REACH_PAD).
        double searchReach = player.m_20205_() + ATTACK_REACH_PAD + 2.0;
        AABB box = player.m_20191_().m_82400_(searchReach);
        // The facing vector uses yaw only, so the front/back test is horizontal.
        Vec3 facing = Vec3.m_82498_(0, player.m_146908_());
        boolean anyHit = false;
        for (LivingEntity target : MorphTargets.livingTargets(player.m_9236_(), box, null)) {
            if (target == player || !target.m_6084_() || target.m_5833_()) continue;
            if (action.hitTargets.contains(target.m_19879_())) continue;
            double maxDist = player.m_20205_() + target.m_20205_() + ATTACK_REACH_PAD;
            if (!MorphTargets.canReach(player, target, maxDist)) continue;
            Vec3 toTarget = new Vec3(target.m_20185_() - player.m_20185_(), 0, target.m_20189_() - player.m_20189_());
            // This skips targets more than about 96 degrees off facing. Targets within 0.01 blocks
            // horizontally are never skipped, which avoids normalising a near-zero vector.
            if (!MorphTargets.isMultipart(target) && toTarget.m_82556_() > 1.0E-4D && facing.m_82526_(toTarget.m_82541_()) < -0.1D)
                continue;

            // Only a hit the damage call accepts counts, records the target and applies knockback.
            if (target.m_6469_(player.m_269291_().m_269075_(player), damage)) {
                action.hitTargets.add(target.m_19879_());
                anyHit = true;
                // The direction runs from target to player, so the target is pushed away from the
                // player.
                target.m_147240_(ATTACK_KNOCKBACK,
                        player.m_20185_() - target.m_20185_(), player.m_20189_() - target.m_20189_());
                target.f_19864_ = true;
            }
        }
        return anyHit;
    }

    public static boolean isShade(UUID player) {
        return SHADE.contains(player);
    }

    /** Enters or leaves Shade, restoring the previous flight ability on exit, and notifies tracking clients. */
    public static void setShade(ServerPlayer player, boolean shade) {
        UUID id = player.m_20148_();
        // Repeated calls do nothing. Without this, a second entry would overwrite PREV_MAYFLY with
        // the forced true and send duplicate messages.
        if (shade == SHADE.contains(id)) return;
        
        if (shade) {
            SHADE.add(id);
            // This must be recorded before flight is forced on, or leaving Shade would restore
            // true.
            PREV_MAYFLY.put(id, player.m_150110_().f_35936_);
            // Shade uses real creative flight.
            player.m_150110_().f_35936_ = true;
            player.m_150110_().f_35935_ = true;
            player.m_6885_();
        } else {
            SHADE.remove(id);
            SHADE_UNTIL.remove(id);
            // A missing entry counts as false. Creative and spectator players always keep flight.
            boolean prevMayfly = Boolean.TRUE.equals(PREV_MAYFLY.remove(id))
                    || player.m_7500_() || player.m_5833_();
            player.m_150110_().f_35936_ = prevMayfly;
            // Flying is only stopped when the ability is lost, so players still allowed to fly
            // stay airborne.
            if (!prevMayfly) player.m_150110_().f_35935_ = false;
            player.m_6885_();
            // Clear the fall distance so leaving flight mid-air starts a fresh fall.
            player.f_19789_ = 0F;
        }

        MorphNetwork.CHANNEL.send(
                PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new WatcherShadeMessage(id, shade));
    }

    /** Tell a viewer that the given player is in Shade, if they are. */
    public static void syncShadeTo(ServerPlayer viewer, UUID about) {
        // Nothing is sent when the player is not in Shade.
        if (SHADE.contains(about)) MorphNetwork.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> viewer),
                new WatcherShadeMessage(about, true));
    }

    public static void clear(ServerPlayer player) {
        // Runs first, while the player object is available, so flight is restored and clients are
        // told before the state is dropped.
        setShade(player, false);
        clear(player.m_20148_());
    }

    /**
     * Drops all state, including the lash cooldown. It does not restore flight or notify clients.
     */
    public static void clear(UUID player) {
        ACTIVE.remove(player);
        SHADE.remove(player);
        PREV_MAYFLY.remove(player);
        SHADE_UNTIL.remove(player);
        COOLDOWN_UNTIL.remove(player);
    }
}
