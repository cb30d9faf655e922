package com.talmetix.acmorph.server;

import com.github.alexmodguy.alexscaves.server.potion.ACEffectRegistry;
import com.talmetix.acmorph.network.MorphNetwork;
import com.talmetix.acmorph.network.RadiationGlowMessage;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraftforge.network.PacketDistributor;

/**
 * Server-side source of the radiation glow. Reads the player's Irradiated effect and mirrors its
 * amplifier and remaining duration to the clients tracking that player, sending again whenever the
 * amplifier changes and periodically while the effect is active.
 */
public final class MorphRadiation {

    // How often the sync is re-sent without a change while irradiated (≈2 s).
    private static final int RESYNC_INTERVAL = 40;

    /**
     * Entries are removed only by clear.
     */
    private static final Map<UUID, Integer> LAST_AMPLIFIER = new ConcurrentHashMap<>();

    private MorphRadiation() {
    }

    public static void tick(ServerPlayer player) {
        UUID id = player.m_20148_();
        MobEffectInstance dose = player.m_21124_(ACEffectRegistry.IRRADIATED.get());
        int amplifier = dose == null ? -1 : dose.m_19564_();
        Integer last = LAST_AMPLIFIER.get(id);
        // With no stored entry, the first tick always sends, even with no effect (-1).
        boolean changed = last == null || last != amplifier;
        // An unchanged state is re-sent only while irradiated and only on ticks divisible by
        // RESYNC_INTERVAL. Once the effect ends, a single -1 goes out and then nothing more.
        if (!changed && (amplifier < 0 || player.f_19797_ % RESYNC_INTERVAL != 0)) {
            return;
        }
        LAST_AMPLIFIER.put(id, amplifier);
        MorphNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> player),
                new RadiationGlowMessage(id, amplifier, dose == null ? 0 : dose.m_19557_()));
    }

    /** Sends the current irradiation state of {@code about} to a single viewer. */
    public static void syncTo(ServerPlayer viewer, ServerPlayer about) {
        MobEffectInstance dose = about.m_21124_(ACEffectRegistry.IRRADIATED.get());
        // Does not touch LAST_AMPLIFIER.
        MorphNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> viewer),
                new RadiationGlowMessage(about.m_20148_(), dose == null ? -1 : dose.m_19564_(),
                        dose == null ? 0 : dose.m_19557_()));
    }

    /**
     * The next tick for this player then sends unconditionally.
     */
    public static void clear(UUID player) {
        LAST_AMPLIFIER.remove(player);
    }
}
