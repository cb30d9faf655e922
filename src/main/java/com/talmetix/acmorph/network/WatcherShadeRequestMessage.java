package com.talmetix.acmorph.network;

import com.talmetix.acmorph.server.WatcherAbilities;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client -> Server: the Watcher morph pressed the Shade key, to lash out or to leave Shade. */
public class WatcherShadeRequestMessage {
    public WatcherShadeRequestMessage() {
    }

    public static void encode(WatcherShadeRequestMessage msg, FriendlyByteBuf buf) {
        // No payload.
    }

    public static WatcherShadeRequestMessage decode(FriendlyByteBuf buf) {
        return new WatcherShadeRequestMessage();
    }

    public static void handle(WatcherShadeRequestMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Queued to the server thread. A packet with no sending player is dropped.
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender != null) {
                WatcherAbilities.requestShadeLash(sender);
            }
        });
        context.setPacketHandled(true);
    }
}
