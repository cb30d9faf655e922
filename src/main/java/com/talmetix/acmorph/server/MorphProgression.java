package com.talmetix.acmorph.server;

import com.talmetix.acmorph.MorphType;
import com.talmetix.acmorph.network.MorphNetwork;
import com.talmetix.acmorph.network.MorphUnlocksMessage;

import java.util.EnumSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.network.PacketDistributor;

/**
 * Gating of forms: a form must be earned before it can be used; once earned it stays selectable.
 * Earned forms and challenge progress are stored in the player's persisted data.
 */
public final class MorphProgression {

    private MorphProgression() {}

    private static final String EARNED_KEY = "acmorph:earned";
    private static final String CHALLENGE_KEY = "acmorph:challenge";

    /** True for every form; only "no form" is ungated. */
    public static boolean isGated(MorphType type) {
        return type != null;
    }

    /** Whether the form may be selected: always for no form, otherwise only once earned. */
    public static boolean isUnlocked(ServerPlayer player, MorphType type) {
        return type == null || hasEarned(player, type);
    }

    /** Whether the form has been earned. */
    public static boolean hasEarned(Player player, MorphType type) {
        if (type == null) return true;
        // 8 is the NBT string tag type, which matches the StringTag entries that grant adds. A
        // list that is absent reads as empty, so nothing counts as earned.
        ListTag earned = persisted(player).m_128437_(EARNED_KEY, 8);
        for (int i = 0; i < earned.size(); i++) {
            if (type.id.equals(earned.m_128778_(i))) return true;
        }
        return false;
    }

    /** Records an earned form (idempotent) and tells the player what they have done. Returns whether it was new. */
    public static boolean grant(ServerPlayer player, MorphType type) {
        return grant(player, type, true);
    }

    /** As {@link #grant(ServerPlayer, MorphType)}, but optionally without the message and sound. */
    public static boolean grant(ServerPlayer player, MorphType type, boolean announce) {
        // The earned check keeps each id in the list only once. A repeated grant returns false and
        // announces nothing.
        if (type == null || hasEarned(player, type)) return false;

        CompoundTag data = player.getPersistentData();
        CompoundTag persisted = data.m_128469_(Player.PERSISTED_NBT_TAG);
        ListTag earned = persisted.m_128437_(EARNED_KEY, 8);
        earned.add(StringTag.m_129297_(type.id));
        persisted.m_128365_(EARNED_KEY, earned);
        // Each level is put back into its parent, so a list or tag created on the first grant is
        // stored.
        data.m_128365_(Player.PERSISTED_NBT_TAG, persisted);

        // Earning a form reveals its compendium entry.
        MorphCompendium.reveal(player, type);

        if (announce) {
            player.m_213846_(Component.m_237113_("Unlocked the ")
                    .m_7220_(type.displayName()).m_130946_(" form."));
            player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12275_,
                    SoundSource.PLAYERS, 0.6F, 1.4F);
        }

        // Tell the player's client about the new unlock.
        sync(player);
        return true;
    }

    /** Reads a boolean flag from the player's persisted challenge data. */
    static boolean flag(Player player, String key) {
        return persisted(player).m_128469_(CHALLENGE_KEY).m_128471_(key);
    }

    static void setFlag(ServerPlayer player, String key, boolean value) {
        CompoundTag data = player.getPersistentData();
        CompoundTag persisted = data.m_128469_(Player.PERSISTED_NBT_TAG);
        CompoundTag challenge = persisted.m_128469_(CHALLENGE_KEY);
        // A false flag is removed rather than written, since a missing key reads as false.
        if (value) {
            challenge.m_128379_(key, true);
        } else {
            challenge.m_128473_(key);
        }
        persisted.m_128365_(CHALLENGE_KEY, challenge);
        data.m_128365_(Player.PERSISTED_NBT_TAG, persisted);
    }

    static UUID id(Player player, String key) {
        CompoundTag challenge = persisted(player).m_128469_(CHALLENGE_KEY);
        // Null when no UUID is stored under the key.
        return challenge.m_128403_(key) ? challenge.m_128342_(key) : null;
    }

    static void setId(ServerPlayer player, String key, UUID value) {
        CompoundTag data = player.getPersistentData();
        CompoundTag persisted = data.m_128469_(Player.PERSISTED_NBT_TAG);
        CompoundTag challenge = persisted.m_128469_(CHALLENGE_KEY);
        // A null id removes the key, so id() returns null afterwards.
        if (value == null) {
            challenge.m_128473_(key);
        } else {
            challenge.m_128362_(key, value);
        }
        persisted.m_128365_(CHALLENGE_KEY, challenge);
        data.m_128365_(Player.PERSISTED_NBT_TAG, persisted);
    }

    private static CompoundTag persisted(Player player) {
        return player.getPersistentData().m_128469_(Player.PERSISTED_NBT_TAG);
    }

    /** Grants the Forsaken form for the ritual. */
    public static boolean grantForsakenRitual(ServerPlayer player) {
        return grant(player, MorphType.FORSAKEN);
    }

    /** Every form the player has earned. */
    public static Set<MorphType> unlocked(ServerPlayer player) {
        Set<MorphType> unlocked = EnumSet.noneOf(MorphType.class);
        for (MorphType type : MorphType.values()) {
            // The earned list is scanned once per form.
            if (hasEarned(player, type)) unlocked.add(type);
        }
        return unlocked;
    }

    /**
     * Each player's last-sent unlock set, so a change is detected by comparison rather than by
     * instrumenting every grant.
     */
    private static final Map<UUID, Set<MorphType>> SYNCED = new ConcurrentHashMap<>();

    /** How often, in ticks, the unlock set is compared with the last one sent. */
    private static final int UNLOCK_INTERVAL = 20;

    /** Sends the player's earned set to that player. */
    public static void sync(ServerPlayer player) {
        Set<MorphType> now = unlocked(player);
        // Recording the set that was sent lets tick skip an unchanged set, including right after a
        // grant.
        SYNCED.put(player.m_20148_(), now);
        MorphNetwork.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> player),
                new MorphUnlocksMessage(now));
    }

    /** Drops the player's cached sync and challenge state. */
    public static void clear(UUID player) {
        SYNCED.remove(player);
        MorphChallenges.clear(player);
    }

    /** Ticks the challenges and periodically re-sends the unlock set if it changed. */
    public static void tick(ServerPlayer player) {
        MorphChallenges.tick(player);

        // The comparison runs once every 20 ticks of the player's own tick count.
        if (player.f_19797_ % UNLOCK_INTERVAL != 0) return;

        Set<MorphType> now = unlocked(player);
        // A player who was never synced has no entry, so the first comparison always sends.
        // Changes to the earned list made outside grant are picked up here too.
        if (!now.equals(SYNCED.get(player.m_20148_()))) sync(player);
    }
}
