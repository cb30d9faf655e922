package com.talmetix.acmorph.server;

import com.github.alexmodguy.alexscaves.server.entity.living.SeaPigEntity;
import com.github.alexmodguy.alexscaves.server.misc.ACSoundRegistry;
import com.github.alexmodguy.alexscaves.server.misc.ACTagRegistry;
import com.talmetix.acmorph.MorphType;
import com.talmetix.acmorph.network.MorphNetwork;
import com.talmetix.acmorph.network.SeaPigStateMessage;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraftforge.network.PacketDistributor;

/**
 * Per-player sea pig state lives in static maps keyed by UUID, and entries stay until one of the
 * clear methods removes them.
 */
public final class SeaPigAbilities {

    private static final int MAX_AIR = 40;
    // Once out of water, the air counter may run this far below zero before
    // dry-out damage is dealt and the counter resets to zero.
    private static final int DRY_OUT_GRACE = -20;
    private static final float DRY_OUT_DAMAGE = 2.0F; // damage per dry-out hit
    // How long a fed item sits in the belly before digestion resolves (~1s).
    private static final int DIGEST_TICKS = 20;

    /**
     * The air counter is set to MAX_AIR in water or while carrying, then drops by one per dry
     * tick. From 40 it reaches -20 after 60 dry ticks, takes damage and resets to 0, so later hits
     * land every 20 ticks.
     */
    private static final Map<UUID, Integer> AIR = new ConcurrentHashMap<>();

    // Whatever is in the belly right now — a single-slot model.
    private static final Map<UUID, ItemStack> DIGESTING = new ConcurrentHashMap<>();
    /**
     * This counter is put and removed together with the DIGESTING entry for the same player.
     */
    private static final Map<UUID, Integer> DIGEST_TIME = new ConcurrentHashMap<>();

    private SeaPigAbilities() {}

    /** True while a meal is still resolving — gates further interaction. */
    public static boolean isDigesting(UUID player) {
        return DIGESTING.containsKey(player);
    }

    /**
     * Eats from whichever hand holds a digestible item, main hand first.
     */
    public static void requestEat(ServerPlayer player) {
        if (MorphManager.getType(player) != MorphType.SEA_PIG) return;
        for (InteractionHand hand : InteractionHand.values()) {
            // Stops at the first hand whose item is eaten, so one request eats at most one item.
            if (feed(player, player.m_21120_(hand), player.m_150110_().f_35937_)) return;
        }
    }

    /**
     * Eats one item from the stack — one meal at a time (the belly holds a single
     * ACTagRegistry.SEA_PIG_DIGESTS item). Survival consumes the eaten item;
     * creative doesn't.
     *
     * @return true if the item was eaten
     */
    public static boolean feed(ServerPlayer pig, ItemStack stack, boolean creative) {
        if (MorphManager.getType(pig) != MorphType.SEA_PIG) return false;
        if (isDigesting(pig.m_20148_())) return false;
        if (!stack.m_204117_(ACTagRegistry.SEA_PIG_DIGESTS)) return false;
        // Not while this player is bucketed as a sweetish fish.
        if (SweetishFishAbilities.isBucketed(pig.m_20148_())) return false;

        // The one-item copy is made before the shrink, so the meal stays intact even when the last
        // held item is taken.
        ItemStack copy = stack.m_41777_();
        copy.m_41764_(1);
        if (!creative) stack.m_41774_(1);

        DIGESTING.put(pig.m_20148_(), copy);
        DIGEST_TIME.put(pig.m_20148_(), 0);
        pig.m_9236_().m_6263_(null, pig.m_20185_(), pig.m_20186_(), pig.m_20189_(), ACSoundRegistry.SEA_PIG_EAT.get(), SoundSource.NEUTRAL, 1f, pig.m_6100_());
        // Show the meal to trackers and this client.
        broadcastMeal(pig, copy);
        return true;
    }

    public static void tick(ServerPlayer player) {
        if (MorphManager.getType(player) != MorphType.SEA_PIG) return;
        UUID id = player.m_20148_();

        SweetishFishAbilities.broadcastFlyingFlag(player);

        ItemStack meal = DIGESTING.get(id);
        if (meal != null) {
            // The counter starts at 0 and is incremented before the comparison, so the meal
            // resolves on the 20th tick after feeding.
            int t = DIGEST_TIME.getOrDefault(id, 0) + 1;
            if (t >= DIGEST_TICKS) {
                // Loot drops before the belly entry goes, and the empty-stack broadcast then tells
                // clients the belly is empty.
                digestItem(player, meal);
                DIGESTING.remove(id);
                DIGEST_TIME.remove(id);
                broadcastMeal(player, ItemStack.f_41583_);
            } else {
                DIGEST_TIME.put(id, t);
            }
        }

        // Carrying a bucketed sweetish fish keeps the player breathing as if in water.
        if (SweetishFishAbilities.tickCarryFor(player)) {
            AIR.put(id, MAX_AIR);
            // Also tops the vanilla air supply up to its maximum. The return skips the dry-out
            // countdown below.
            if (player.m_20146_() < player.m_6062_()) player.m_20301_(player.m_6062_());
            return;
        }

        if (player.m_20072_()) {
            AIR.put(id, MAX_AIR);
            if (player.m_20146_() < player.m_6062_()) player.m_20301_(player.m_6062_());
            return;
        }

        // A missing entry counts as full air, so a freshly morphed player gets the whole 60-tick
        // dry window.
        int air = AIR.getOrDefault(id, MAX_AIR) - 1;
        if (air <= DRY_OUT_GRACE) {
            air = 0;
            player.m_6469_(player.m_269291_().m_269483_(), DRY_OUT_DAMAGE);
        }
        AIR.put(id, air);
    }

    private static void digestItem(ServerPlayer player, ItemStack meal) {
        // Loot is only rolled on a server level. Otherwise the meal is used up with no drop.
        if (!(player.m_9236_() instanceof ServerLevel level)) return;
        LootTable table = level.m_7654_().m_278653_().m_278676_(SeaPigEntity.DIGESTION_LOOT_TABLE);
        List<ItemStack> loot = table.m_287195_(new LootParams.Builder(level)
                .m_287286_(LootContextParams.f_81455_, player)
                .m_287235_(LootContextParamSets.f_81417_));
        for (ItemStack stack : loot) {
            ItemEntity toss = new ItemEntity(level, player.m_20185_(), player.m_20186_() + 0.25, player.m_20189_(), stack);
            toss.m_32060_();
            level.m_7967_(toss);
        }
    }

    private static void broadcastMeal(ServerPlayer player, ItemStack meal) {
        MorphNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new SeaPigStateMessage(player.m_20148_(), meal));
    }

    /** Re-sync one specific viewer about the current belly contents. */
    public static void syncTo(ServerPlayer viewer, ServerPlayer about) {
        // Only an active meal is sent. With no entry the viewer gets no message.
        ItemStack meal = DIGESTING.get(about.m_20148_());
        if (meal != null) {
            UUID owner = about.m_20148_();
            MorphNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> viewer),
                    new SeaPigStateMessage(owner, meal));
        }
    }

    /** Clean stale belly/air state for this player. */
    public static void clear(ServerPlayer player) {
        ItemStack meal = DIGESTING.get(player.m_20148_());
        // The empty belly is broadcast before the maps are wiped, because the UUID overload sends
        // nothing to clients.
        if (meal != null && !meal.m_41619_()) {
            broadcastMeal(player, ItemStack.f_41583_);
        }
        // Also clear any sweetish fish this player was carrying.
        SweetishFishAbilities.clear(player);
        clear(player.m_20148_());
    }

    /**
     * Drops air and belly state without any network message.
     */
    public static void clear(UUID player) {
        AIR.remove(player);
        DIGESTING.remove(player);
        DIGEST_TIME.remove(player);
        SweetishFishAbilities.clear(player);
    }
}
