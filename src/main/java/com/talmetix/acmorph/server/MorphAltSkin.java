/*
 * Tracks which alternate skin a morphed player shows and lets a bonded player change it by using
 * an item on them. interact runs the checks, takes one item and passes the new skin to set. set
 * updates the in-memory map, writes the choice into the player's persisted data keyed by morph
 * type, plays a sound and tells tracking clients. onMorphChanged reloads the saved skin for the
 * new type, so each type keeps its own choice, and syncTo sends a non-default skin to a single
 * viewer. Skin 0 is the default and is never stored in the map.
 */
package com.talmetix.acmorph.server;

import com.github.alexmodguy.alexscaves.server.item.ACItemRegistry;
import com.github.alexmodguy.alexscaves.server.misc.ACSoundRegistry;
import com.talmetix.acmorph.MorphType;
import com.talmetix.acmorph.network.MorphAltSkinMessage;
import com.talmetix.acmorph.network.MorphNetwork;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.PacketDistributor;

public final class MorphAltSkin {

    public static final int SKIN_RETRO = 1;
    public static final int SKIN_TECTONIC = 2;

    private static final String SKINS_KEY = "acmorph:AltSkins";

    /**
     * Current skin per player UUID. getAltSkin reads a missing entry as 0, so removing the entry
     * instead of storing 0 keeps the map limited to players with a non-default skin.
     */
    private static final Map<UUID, Integer> SKINS = new ConcurrentHashMap<>();

    private MorphAltSkin() {}

    public static boolean hasAltSkins(MorphType type) {
        if (type == null) return false;
        return switch (type) {
            case TREMORSAURUS, GROTTOCERATOPS, RELICHEIRUS, SUBTERRANODON,
                 VALLUMRAPTOR, ATLATITAN, TREMORZILLA -> true;
            default -> false;
        };
    }

    /**
     * Decides whether giver may reskin target. Most listed types ask their riding class whether
     * giver owns target, Atlatitan only asks whether target can be mounted, and every other type
     * is refused.
     */
    public static boolean isBondedTo(ServerPlayer target, MorphType type, ServerPlayer giver) {
        if (type == null) return false;
        return switch (type) {
            case TREMORSAURUS -> TremorsaurusRiding.isOwnedBy(target.m_20148_(), giver);
            case SUBTERRANODON -> SubterranodonRiding.isOwnedBy(target.m_20148_(), giver);
            case VALLUMRAPTOR -> VallumraptorRiding.isOwnedBy(target.m_20148_(), giver);
            case ATLATITAN -> AtlatitanRiding.canBeMounted(target);
            case TREMORZILLA -> TremorzillaRiding.isOwnedBy(target.m_20148_(), giver);
            default -> false;
        };
    }

    /**
     * Maps the used item to a skin number; 0 means the item changes nothing and makes interact
     * return false.
     */
    public static int altSkinForItem(ItemStack stack) {
        if (stack.m_150930_(ACItemRegistry.AMBER_CURIOSITY.get())) return SKIN_RETRO;
        if (stack.m_150930_(ACItemRegistry.TECTONIC_SHARD.get())) return SKIN_TECTONIC;
        return 0;
    }

    public static int getAltSkin(UUID player) {
        Integer skin = SKINS.get(player);
        return skin == null ? 0 : skin;
    }

    /**
     * Returns true only when the use was handled. Every check runs before the stack is touched, so
     * a refused use costs nothing. Example: with skin 1 active, an amber curiosity yields 1 and
     * sets 0, while a tectonic shard yields 2 and switches straight to 2.
     */
    public static boolean interact(ServerPlayer target, ServerPlayer user, ItemStack stack, InteractionHand hand) {
        MorphType type = MorphManager.getType(target);
        if (!hasAltSkins(type)) return false;
        int fromItem = altSkinForItem(stack);
        if (fromItem <= 0) return false;
        if (!isBondedTo(target, type, user)) return false;

        if (!user.m_150110_().f_35937_) {
            stack.m_41774_(1);
        }

        // Using the item of the active skin again switches back to the default skin
        int skin = fromItem == getAltSkin(target.m_20148_()) ? 0 : fromItem;
        set(target, type, skin, fromItem);
        return true;
    }

    /**
     * effectItem is kept apart from skin so that switching back to 0 still plays the sound of the
     * item used and sends that item to clients.
     */
    private static void set(ServerPlayer target, MorphType type, int skin, int effectItem) {
        if (skin == 0) SKINS.remove(target.m_20148_());
        else SKINS.put(target.m_20148_(), skin);
        persist(target, type, skin);
        target.m_9236_().m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                effectItem == SKIN_TECTONIC
                        ? ACSoundRegistry.TECTONIC_SHARD_TRANSFORM.get()
                        : ACSoundRegistry.AMBER_MONOLITH_SUMMON.get(),
                SoundSource.NEUTRAL, 1F, 1F);
        MorphNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> target),
                new MorphAltSkinMessage(target.m_20148_(), skin, effectItem));
    }

    /**
     * Sends nothing for the default skin, and the message carries 0 as its effect item, unlike
     * set.
     */
    public static void syncTo(ServerPlayer viewer, ServerPlayer about) {
        int skin = getAltSkin(about.m_20148_());
        if (skin == 0) return;
        MorphNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> viewer),
                new MorphAltSkinMessage(about.m_20148_(), skin, 0));
    }

    /**
     * Sent even when the result is 0, so clients drop a skin left over from the previous type.
     */
    public static void onMorphChanged(ServerPlayer player, MorphType type) {
        int skin = hasAltSkins(type) ? read(player, type) : 0;
        if (skin == 0) SKINS.remove(player.m_20148_());
        else SKINS.put(player.m_20148_(), skin);
        MorphNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new MorphAltSkinMessage(player.m_20148_(), skin, 0));
    }

    public static void forget(UUID player) {
        SKINS.remove(player);
    }

    private static int read(ServerPlayer player, MorphType type) {
        CompoundTag persisted = player.getPersistentData()
                .m_128469_(net.minecraft.world.entity.player.Player.PERSISTED_NBT_TAG);
        return persisted.m_128469_(SKINS_KEY).m_128451_(type.id);
    }

    /**
     * Removes the type's entry for skin 0 instead of storing it. Both nested tags are put back
     * into their parents afterwards so the change ends up in the root data.
     */
    private static void persist(ServerPlayer player, MorphType type, int skin) {
        CompoundTag root = player.getPersistentData();
        CompoundTag persisted = root.m_128469_(net.minecraft.world.entity.player.Player.PERSISTED_NBT_TAG);
        CompoundTag skins = persisted.m_128469_(SKINS_KEY);
        if (skin == 0) skins.m_128473_(type.id);
        else skins.m_128405_(type.id, skin);
        persisted.m_128365_(SKINS_KEY, skins);
        root.m_128365_(net.minecraft.world.entity.player.Player.PERSISTED_NBT_TAG, persisted);
    }
}
