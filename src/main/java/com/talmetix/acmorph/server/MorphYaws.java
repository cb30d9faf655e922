package com.talmetix.acmorph.server;

import com.talmetix.acmorph.network.MorphNetwork;
import com.talmetix.acmorph.network.MorphYawSyncMessage;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.PacketDistributor;

/**
 * Server cache of the most recent head and body yaw each morphed player reported, relayed to the
 * clients tracking that player. Exposed through {@link #bodyYaw} and {@link #headYaw}.
 */
public final class MorphYaws {

    /** [headYaw, bodyYaw] per player. */
    private static final Map<UUID, float[]> YAWS = new ConcurrentHashMap<>();

    private MorphYaws() {}

    public static void accept(ServerPlayer sender, float headYaw, float bodyYaw) {
        if (!MorphManager.isMorphed(sender)) {
            YAWS.remove(sender.m_20148_());
            return;
        }
        YAWS.put(sender.m_20148_(), new float[] { headYaw, bodyYaw });
        MorphNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> sender),
            new MorphYawSyncMessage(sender.m_20148_(), headYaw, bodyYaw));
    }

    @Nullable
    public static Float bodyYaw(UUID id) {
        float[] y = YAWS.get(id);
        return y == null ? null : y[1];
    }

    @Nullable
    public static Float headYaw(UUID id) {
        float[] y = YAWS.get(id);
        return y == null ? null : y[0];
    }

    /** Replays the current yaws for one player to a specific viewer. */
    public static void syncTo(ServerPlayer viewer, ServerPlayer about) {
        float[] y = YAWS.get(about.m_20148_());
        if (y == null) return;
        MorphNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> viewer),
            new MorphYawSyncMessage(about.m_20148_(), y[0], y[1]));
    }

    public static void clear(UUID id) {
        YAWS.remove(id);
    }
}
