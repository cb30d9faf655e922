/*
 * Syncs whether a player's Watcher is shading. The message is the player's UUID and one boolean,
 * written and read in the same order, then stored via ClientMorphData.setWatcherShade on the
 * client's main thread.
 */
package com.talmetix.acmorph.network;

import com.talmetix.acmorph.client.ClientMorphData;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server -> client (broadcast): this player's Watcher began / stopped shading.
 */
public class WatcherShadeMessage {

    private final UUID player;
    private final boolean shade;

    public WatcherShadeMessage(UUID player, boolean shade) {
        this.player = player;
        this.shade = shade;
    }

    public static void encode(WatcherShadeMessage msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.player);
        // decode reads this flag right after the UUID, so both methods must keep the same field
        // order.
        buf.writeBoolean(msg.shade);
    }

    public static WatcherShadeMessage decode(FriendlyByteBuf buf) {
        return new WatcherShadeMessage(buf.m_130259_(), buf.readBoolean());
    }

    public static void handle(WatcherShadeMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                ClientMorphData.setWatcherShade(msg.player, msg.shade)));
        // This is set right after queuing, so the packet counts as handled before the queued work
        // runs. It is also marked handled on a server, where the client branch is skipped.
        context.setPacketHandled(true);
    }
}
