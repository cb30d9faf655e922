/*
 * Asks every client to show the morph particle cloud for one player, named by UUID. handle queues
 * ClientEvents.spawnMorphCloud onto the client main thread and does nothing on a server dist.
 */
package com.talmetix.acmorph.network;

import com.talmetix.acmorph.client.ClientEvents;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server -> all clients: spawn the morph particle cloud for a player.
 */
public class MorphCloudMessage {
    /**
     * The only payload; how the client finds the player from this UUID is decided inside
     * ClientEvents.
     */
    private final UUID player;

    public MorphCloudMessage(UUID player) {
        this.player = player;
    }

    public static void encode(MorphCloudMessage msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.player);
    }

    public static MorphCloudMessage decode(FriendlyByteBuf buf) {
        return new MorphCloudMessage(buf.m_130259_());
    }

    public static void handle(MorphCloudMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
            () -> () -> ClientEvents.spawnMorphCloud(msg.player)));
        context.setPacketHandled(true);
    }
}
