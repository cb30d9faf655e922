package com.talmetix.acmorph.server;

import com.github.alexmodguy.alexscaves.server.entity.ACEntityRegistry;
import com.github.alexmodguy.alexscaves.server.entity.living.FerrouslimeEntity;
import com.github.alexmodguy.alexscaves.server.misc.ACSoundRegistry;
import com.talmetix.acmorph.AlexsCavesMorph;
import com.talmetix.acmorph.MorphType;
import com.talmetix.acmorph.network.FerrouslimeStateMessage;
import com.talmetix.acmorph.network.MorphNetwork;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.network.PacketDistributor;

/**
 * Morphed Ferrouslime abilities:
 *
 * <ul>
 *   <li><b>Body merging</b> – touching another Ferrouslime absorbs it and adds
 *       its heads to the player's; each extra head adds health and attack
 *       damage.</li>
 *   <li><b>Attack</b> – hits the aimed target, then slams it for
 *       {@code 4 + 2 × heads} damage once the attack pulse ends.</li>
 *   <li><b>Split</b> – half of the heads break off as a real Ferrouslime.</li>
 * </ul>
 *
 * The morph grants {@code mayfly} while active. Head count syncs to clients via
 * {@link com.talmetix.acmorph.network.FerrouslimeStateMessage}.
 */
public final class FerrouslimeAbilities {

    /**
     * Both keys live inside the "PlayerPersisted" compound and are always written together by
     * persistHeads; clear(ServerPlayer) removes both.
     */
    private static final String HEADS_KEY = "acmorph:ferrouslime_heads";
    private static final String MERGES_KEY = "acmorph:ferrouslime_merges";

    /**
     * Counted by absorbNearby; it is reset to 0 only when the head count drops to one, in setHeads
     * or onDeath.
     */
    private static final int MAX_MERGES = 4;
    private static final int ATTACK_COOLDOWN = 10;
    private static final int ATTACK_TICK_TIME = 10;
    /**
     * Ticks the player rests after each absorption before absorbNearby runs again.
     */
    private static final int MERGE_COOLDOWN = 600;
    /**
     * Written into the spawned wild slime's own merge cooldown, not the player's, so the split-off
     * slime stays apart for that long.
     */
    private static final int SPLIT_COOLDOWN = 1200;

    /** Stable modifier ids so the health/damage modifiers can always be
     *  removed before being re-added. */
    private static final UUID HEADS_HEALTH_ID =
        UUID.nameUUIDFromBytes("acmorph:ferrouslime:heads_health".getBytes());
    private static final UUID HEADS_DAMAGE_ID =
        UUID.nameUUIDFromBytes("acmorph:ferrouslime:heads_damage".getBytes());

    /**
     * Per-player morph state, keyed by player UUID in STATES.
     */
    private static final class State {
        /** Head count (at least 1). */
        int heads = 1;
        /** 0→5 merge/grow progress; scales the slime size. */
        float mergeProgress = 5F;
        /** Heads the health/damage attributes are currently based on. */
        int settledHeads = 1;
        /** Ticks left in the attack pulse. */
        int attackTick;
        /** Arm-stretch progress 0→5. */
        float attackProgress;
        /**
         * Counted down once per tick; a new attack is refused while it is above 0.
         */
        int attackCooldown;
        /**
         * While above 0, absorbNearby returns at once.
         */
        int mergeCooldown;
        int merges;
        /** Entity id of the hit victim. */
        int targetId = -1;
        /**
         * Starts at -1 so the first broadcast is always sent, since heads is never below 1.
         */
        int syncedHeads = -1;
    }

    /**
     * Entries are created lazily by state() and removed by clearTransient or clear(UUID).
     */
    private static final Map<UUID, State> STATES = new ConcurrentHashMap<>();
    /**
     * Filled by onDeath and emptied by consumeSplitDeath or clear(UUID).
     */
    private static final Set<UUID> SPLIT_DEATHS =
        java.util.concurrent.ConcurrentHashMap.newKeySet();
    /** Players the Ferrouslime morph granted mayfly to, with what their
     *  mayfly flag was before — restored on clear. */
    private static final Map<UUID, Boolean> PREV_MAYFLY =
        new ConcurrentHashMap<>();

    /** Reflect Ferrouslimes' private merge cooldown so a slime that was just
     *  split off doesn't instantly re-merge with us. */
    private static Field mergeCooldownField;
    /**
     * Resolution is attempted only once. A failure leaves the field null for good, and the warning
     * is logged once.
     */
    private static boolean mergeCooldownResolved;

    private FerrouslimeAbilities() {}

    private static void resolveMergeCooldown() {
        if (mergeCooldownResolved) {
            return;
        }
        // Set before the lookup so that a failed lookup is not retried every tick.
        mergeCooldownResolved = true;
        try {
            mergeCooldownField =
                FerrouslimeEntity.class.getDeclaredField("mergeCooldown");
            mergeCooldownField.setAccessible(true);
        } catch (Throwable t) {
            mergeCooldownField = null;
            AlexsCavesMorph.LOGGER.warn(
                "Could not access FerrouslimeEntity.mergeCooldown; wild slimes " +
                "merge without their own rest.", t);
        }
    }

    private static State state(ServerPlayer player) {
        // The persisted count is read only when no state is loaded. Tag edits made later are not
        // picked up until the state is dropped.
        boolean fresh = !STATES.containsKey(player.m_20148_());
        State made = STATES.computeIfAbsent(player.m_20148_(), id -> {
            State state = new State();
            // Persisted head count (PlayerPersisted survives death and
            // dimension changes).
            CompoundTag persisted =
                player.getPersistentData().m_128469_("PlayerPersisted");
            if (persisted.m_128441_(HEADS_KEY)) {
                // A stored count of 0 or less loads as one head, and negative merges load as 0.
                state.heads = Math.max(1, persisted.m_128451_(HEADS_KEY));
                state.merges = Math.max(0, persisted.m_128451_(MERGES_KEY));
            } else {
                // First morphing: a small Ferrouslime (1-2 heads).
                state.heads = 1 + player.m_217043_().m_188503_(2);
                // Stored at once so that the random roll is kept by later loads.
                persistHeads(player, state.heads, 0);
            }
            // Matching settledHeads skips the grow easing on load. The attributes are applied
            // without healing.
            state.settledHeads = state.heads;
            applyHeadAttributes(player, state.heads, false);
            return state;
        });
        if (fresh) {
            // Sized once the state is in the map, where slimeSize looks for it.
            player.m_6210_();
        }
        return made;
    }

    private static void persistHeads(ServerPlayer player, int heads,
                                     int merges) {
        CompoundTag root = player.getPersistentData();
        CompoundTag persisted = root.m_128469_("PlayerPersisted");
        persisted.m_128405_(HEADS_KEY, heads);
        persisted.m_128405_(MERGES_KEY, merges);
        root.m_128365_("PlayerPersisted", persisted);
    }

    /** Current head count; 1 when the player has no loaded state. */
    public static int getHeads(UUID player) {
        State state = STATES.get(player);
        return state == null ? 1 : state.heads;
    }

    /**
     * Heads → visible size: 1.2 × (1 + log(heads)), eased by the merge
     * progress and capped at 3.2.
     */
    public static float slimeSize(UUID player) {
        State state = STATES.get(player);
        int heads = state == null ? 1 : state.heads;
        // mergeProgress runs 0..5, so merge runs 0..1. Without loaded state it is 1, which gives
        // the settled size.
        float merge = state == null ? 1F : state.mergeProgress * 0.2F;
        float smoothHeadCount = Math.max(heads - 1 + merge, 1F);
        // Natural log. With 1 head: 1.2. With 3 heads: (ln 3 + 1) × 1.2 ≈ 2.52. With 5 heads: ≈
        // 3.13. From 6 heads (≈ 3.35) the cap of 3.2 applies.
        return Math.min((float) (Math.log(smoothHeadCount) + 1.0) * 1.2F, 3.2F);
    }

    // ===================================================================
    // Attack — hit the aimed target, then slam it for 4+2×heads.
    // ===================================================================

    public static void requestAttack(ServerPlayer player) {
        if (MorphManager.getType(player) != MorphType.FERROUSLIME) {
            return;
        }
        State state = state(player);
        if (state.attackCooldown > 0) {
            return;
        }
        // Reach grows with size: one settled head gives 1 + 1.2 = 2.2.
        float size = slimeSize(player.m_20148_());
        LivingEntity target =
            MorphTargets.pickAimedTarget(player, 1.0 + size);
        // Refuses a missing target, the player itself, a dead target, creative or spectator
        // players, a target out of reach, or one that fails m_142582_.
        if (target == null || target == player || !target.m_6084_() ||
            (target instanceof Player p && (p.m_7500_() || p.m_5833_())) ||
            player.m_20270_(target) >= 1.0F + size ||
            !player.m_142582_(target)) {
            return;
        }
        state.attackCooldown = ATTACK_COOLDOWN;
        state.attackTick = ATTACK_TICK_TIME;
        // Only the entity id is kept; the slam looks the entity up again and skips it if it is
        // gone.
        state.targetId = target.m_19879_();
        // The first hit uses the attack-damage attribute, which already includes the head
        // modifier.
        target.m_6469_(player.m_269291_().m_269075_(player),
            (float) player.m_21133_(Attributes.f_22281_));
        // attackPulse true forces a send even though the head count did not change.
        broadcast(player, state, true);
    }

    // ===================================================================
    // Split — half of the heads break off as a wild Ferrouslime.
    // ===================================================================

    public static void requestSplit(ServerPlayer player) {
        if (MorphManager.getType(player) != MorphType.FERROUSLIME) {
            return;
        }
        State state = state(player);
        if (state.heads < 2) {
            return; // A single head has nothing to split off.
        }
        // Odd counts give the wild slime the larger half. For example, 5 heads leave the player
        // with 2 and spawn a slime with 3.
        int ours = state.heads / 2;
        int theirs = state.heads - ours;
        // The torn-off half walks off on its own while we keep our heads.
        spawnSlime(player, theirs, SPLIT_COOLDOWN);
        // A shrink goes through setHeads' snap path, so the lower health and damage apply at once.
        setHeads(player, state, ours);
        // Keeps any longer cooldown that is still running, but always blocks absorbing for at
        // least 40 ticks.
        state.mergeCooldown = Math.max(state.mergeCooldown, 40);
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(),
            player.m_20189_(),
            ACSoundRegistry.FERROUSLIME_COMBINE
                .get(), SoundSource.HOSTILE, 1F, 1F);
    }

    // ===================================================================
    // Tick — merge progress, attack pulse, body-on-body contact merging.
    // ===================================================================

    public static void tick(ServerPlayer player) {
        State state = state(player);
        // Grant — and hold — mayfly while morphed.
        if (!player.m_150110_().f_35936_) {
            // An entry is recorded only when this morph had to turn mayfly on. A player who
            // already had it gets no entry, and clearTransient leaves that player's flag alone.
            PREV_MAYFLY.putIfAbsent(player.m_20148_(), false);
            player.m_150110_().f_35936_ = true;
            player.m_6885_();
        }
        if (state.attackCooldown > 0) {
            state.attackCooldown--;
        }
        if (state.mergeCooldown > 0) {
            state.mergeCooldown--;
        }
        // For example, growing from 2 to 4 heads: mergeProgress climbs from 0 to 5 over five
        // ticks. On the next tick the attributes apply with a heal and settledHeads catches up.
        if (state.settledHeads != state.heads) {
            // Head-count change in progress: ease the merge size over five ticks
            // and only apply the new health once the size has settled.
            player.m_6210_();
            if (state.mergeProgress < 5F) {
                state.mergeProgress++;
            } else {
                applyHeadAttributes(player, state.heads, true);
                state.settledHeads = state.heads;
            }
        }
        if (state.attackTick > 0) {
            state.attackTick--;
            if (state.attackProgress < 5F) {
                state.attackProgress++;
            }
        } else {
            // Once the pulse ends, a well-stretched arm slams the target if it
            // is still within reach.
            if (state.attackProgress >= 3F && state.targetId != -1) {
                Entity target = player.m_9236_().m_6815_(state.targetId);
                if (target instanceof LivingEntity living && living.m_6084_() &&
                    player.m_20270_(living) < 1.0F + slimeSize(player.m_20148_())) {
                    // For example, 3 heads slam for 4 + 6 = 10.
                    living.m_6469_(player.m_269291_().m_269075_(player),
                        4.0F + state.heads * 2.0F);
                }
            }
            if (state.attackProgress > 0F) {
                state.attackProgress--;
            } else {
                state.targetId = -1;
            }
        }

        // setHeads already broadcasts on a merge, so this call sends nothing unless the head count
        // changed some other way.
        absorbNearby(player, state);
        broadcast(player, state, false);
    }

    /**
     * Walking onto a wild Ferrouslime absorbs it and adds its heads. Slimes
     * still resting from their own merge cooldown are left alone.
     */
    private static void absorbNearby(ServerPlayer player, State state) {
        // No merging once MAX_MERGES is reached, while the cooldown runs, or while the player is
        // dead.
        if (state.merges >= MAX_MERGES || state.mergeCooldown > 0 ||
            !player.m_6084_()) {
            return;
        }
        resolveMergeCooldown();
        for (FerrouslimeEntity slime : player.m_9236_().m_45976_(
            FerrouslimeEntity.class, player.m_20191_().m_82400_(1.0))) {
            if (!slime.m_6084_() || slime.m_213877_() ||
                player.m_20270_(slime) > 0.5 +
                    (player.m_20205_() + slime.m_20205_()) / 2.0) {
                continue;
            }
            if (wildMergeCooldown(slime) > 0) {
                continue; // just split/merged itself — stays independent.
            }
            // A slime reporting 0 heads still counts as one.
            int total = state.heads + Math.max(1, slime.getHeadCount());
            slime.m_142687_(Entity.RemovalReason.DISCARDED);
            player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(),
                player.m_20189_(),
                ACSoundRegistry.FERROUSLIME_COMBINE
                    .get(), SoundSource.HOSTILE, 1F, 1F);
            state.merges++;
            setHeads(player, state, total);
            // Rest before the next merge.
            state.mergeCooldown = MERGE_COOLDOWN;
            // At most one slime is absorbed per tick, and the cooldown set just before this keeps
            // the rest waiting.
            return;
        }
    }

    /**
     * Returns 0 when the field could not be resolved or read, so every nearby wild slime can then
     * be absorbed.
     */
    private static int wildMergeCooldown(FerrouslimeEntity slime) {
        if (mergeCooldownField == null) {
            return 0;
        }
        try {
            return mergeCooldownField.getInt(slime);
        } catch (Throwable t) {
            return 0;
        }
    }

    private static void setHeads(ServerPlayer player, State state, int heads) {
        // The head count never drops below one.
        int newHeads = Math.max(1, heads);
        // An equal count takes the shrink path: it snaps and re-applies the attributes.
        boolean grew = newHeads > state.heads;
        state.heads = newHeads;
        if (grew) {
            // Ease the size out; the new health lands when the tick loop
            // catches settledHeads up.
            state.mergeProgress = 0F;
        } else {
            // Shrinks (splits) snap instantly.
            state.mergeProgress = 5F;
            state.settledHeads = newHeads;
            applyHeadAttributes(player, newHeads, false);
        }
        // Back at one head, the MAX_MERGES budget starts over.
        if (newHeads <= 1) {
            state.merges = 0;
        }
        // Every change is persisted and synced.
        persistHeads(player, state.heads, state.merges);
        player.m_6210_();
        broadcast(player, state, false);
    }

    /**
     * Head-count attribute modifiers: max health = clamp(heads*10, 10..100),
     * attack = clamp(heads*2, 2..10). Optionally heals to full. Removed on
     * unmorph.
     */
    private static void applyHeadAttributes(ServerPlayer player, int heads,
                                            boolean heal) {
        AttributeInstance health =
            player.m_21051_(Attributes.f_22276_);
        if (health != null) {
            health.m_22120_(HEADS_HEALTH_ID);
            // The change is measured from one head, so one head adds no modifier. 4 heads give +30
            // health and +6 damage. From 5 heads damage is capped at +8, and from 10 heads health
            // is capped at +90.
            double delta = Mth.m_14045_(heads * 10, 10, 100) - 10.0;
            if (delta != 0.0) {
                health.m_22118_(new AttributeModifier(HEADS_HEALTH_ID,
                    "acmorph ferrouslime heads health", delta,
                    AttributeModifier.Operation.ADDITION));
            }
        }
        AttributeInstance damage =
            player.m_21051_(Attributes.f_22281_);
        if (damage != null) {
            damage.m_22120_(HEADS_DAMAGE_ID);
            double delta = Mth.m_14045_(heads * 2, 2, 10) - 2.0;
            if (delta != 0.0) {
                damage.m_22118_(new AttributeModifier(HEADS_DAMAGE_ID,
                    "acmorph ferrouslime heads damage", delta,
                    AttributeModifier.Operation.ADDITION));
            }
        }
        if (heal && player.m_21223_() < player.m_21233_() &&
            player.m_6084_()) {
            // Heals by the rounded-up missing amount, which reaches the new maximum.
            player.m_5634_((float) Math.ceil(player.m_21233_() - player.m_21223_()));
        }
        // After a shrink lowers the maximum, current health is trimmed down to it.
        if (player.m_21223_() > player.m_21233_()) {
            player.m_21153_(player.m_21233_());
        }
    }

    private static void spawnSlime(ServerPlayer player, int heads,
                                   int cooldown) {
        FerrouslimeEntity slime = ACEntityRegistry.FERROUSLIME.get().m_20615_(player.m_9236_());
        // If creation fails, nothing is spawned and the split still goes ahead.
        if (slime == null) {
            return;
        }
        slime.m_146884_(player.m_20182_());
        slime.setHeadCount(heads);
        slime.m_146922_(player.f_20885_);
        slime.f_20883_ = player.f_20885_;
        resolveMergeCooldown();
        if (mergeCooldownField != null) {
            try {
                // If this fails, the slime spawns with no rest and can be absorbed right away.
                mergeCooldownField.setInt(slime, cooldown);
            } catch (Throwable ignored) {
            }
        }
        player.m_9236_().m_7967_(slime);
    }

    /**
     * Death of a multi-headed slime splits it into two wild Ferrouslimes, and
     * the player's persisted head count drops back to one.
     */
    public static void onDeath(ServerPlayer player) {
        // Uses get rather than state() so that a death does not load state.
        State state = STATES.get(player.m_20148_());
        if (state == null || state.heads < 2) {
            return; // A single-headed slime just dies like any other mob.
        }
        // For example, 3 heads spawn one slime with 1 head and one with 2.
        int ours = state.heads / 2;
        int theirs = state.heads - ours;
        spawnSlime(player, ours, SPLIT_COOLDOWN);
        spawnSlime(player, theirs, SPLIT_COOLDOWN);
        // Flag this death as a split; read back via consumeSplitDeath.
        SPLIT_DEATHS.add(player.m_20148_());
        state.heads = 1;
        state.settledHeads = 1;
        state.mergeProgress = 5F;
        state.merges = 0;
        persistHeads(player, 1, 0);
        applyHeadAttributes(player, 1, false);
        broadcast(player, state, false);
    }

    /** Return-and-clear: was this player's last death a split? */
    public static boolean consumeSplitDeath(UUID player) {
        return SPLIT_DEATHS.remove(player);
    }

    // ===================================================================
    // Sync & cleanup.
    // ===================================================================

    private static void broadcast(ServerPlayer player, State state,
                                  boolean attackPulse) {
        // Attack pulses are always sent. Other calls send only when the head count differs from
        // the last one sent.
        if (!attackPulse && state.heads == state.syncedHeads) {
            return;
        }
        state.syncedHeads = state.heads;
        MorphNetwork.CHANNEL.send(
            PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
            new FerrouslimeStateMessage(player.m_20148_(), state.heads,
                attackPulse));
    }

    /** A client that just entered tracking range needs the head count now. */
    public static void syncTo(ServerPlayer viewer, ServerPlayer about) {
        State state = STATES.get(about.m_20148_());
        if (state == null) {
            return;
        }
        MorphNetwork.CHANNEL.send(
            PacketDistributor.PLAYER.with(() -> viewer),
            new FerrouslimeStateMessage(about.m_20148_(), state.heads, false));
    }

    /** Unmorph: wipe transient state AND the persisted head count, so a
     *  re-morph starts fresh at 1-2 heads. */
    public static void clear(ServerPlayer player) {
        // Dropping the loaded state first means the next state() reads the tag that is wiped below
        // and rolls a fresh 1–2 heads.
        clearTransient(player);
        CompoundTag root = player.getPersistentData();
        CompoundTag persisted = root.m_128469_("PlayerPersisted");
        persisted.m_128473_(HEADS_KEY);
        persisted.m_128473_(MERGES_KEY);
        root.m_128365_("PlayerPersisted", persisted);
    }

    /** Drop loaded state and revert the health/mayfly grants, but KEEP the
     *  persisted head count. Only {@link #clear(ServerPlayer)} wipes it. */
    public static void clearTransient(ServerPlayer player) {
        // Hand the mayfly grant back (creative and spectator players keep
        // theirs; everyone else loses it).
        Boolean prev = PREV_MAYFLY.remove(player.m_20148_());
        if (prev != null) {
            // The previous flag is restored, but creative and spectator players keep mayfly.
            boolean mayfly = prev || player.m_7500_() || player.m_5833_();
            player.m_150110_().f_35936_ = mayfly;
            if (!mayfly) {
                player.m_150110_().f_35935_ = false;
            }
            player.m_6885_();
            player.f_19789_ = 0F;
        }
        // Once removed, a later state() reloads the persisted head count.
        STATES.remove(player.m_20148_());
        AttributeInstance health =
            player.m_21051_(Attributes.f_22276_);
        if (health != null) {
            health.m_22120_(HEADS_HEALTH_ID);
        }
        AttributeInstance damage =
            player.m_21051_(Attributes.f_22281_);
        if (damage != null) {
            damage.m_22120_(HEADS_DAMAGE_ID);
        }
        // Removing the health modifier can leave current health above the lowered maximum.
        if (player.m_21223_() > player.m_21233_()) {
            player.m_21153_(player.m_21233_());
        }
        player.m_6210_();
    }

    /** Drop loaded state and any split-death flag for this player id. */
    public static void clear(UUID player) {
        // Only the maps are cleared. The player's mayfly flag and attribute modifiers are not
        // touched.
        PREV_MAYFLY.remove(player);
        STATES.remove(player);
        SPLIT_DEATHS.remove(player);
    }
}
