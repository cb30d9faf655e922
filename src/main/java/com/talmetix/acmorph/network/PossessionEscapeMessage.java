package com.talmetix.acmorph.network;

import com.talmetix.acmorph.server.WatcherPossession;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client -> Server: a possessed player struggled to break free. */
public class PossessionEscapeMessage {
    public PossessionEscapeMessage() {
    }

    public static void encode(PossessionEscapeMessage msg, FriendlyByteBuf buf) {
        // No payload.
    }

    public static PossessionEscapeMessage decode(FriendlyByteBuf buf) {
        return new PossessionEscapeMessage();
    }

    public static void handle(PossessionEscapeMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Queued to the server thread. A packet with no sending player is dropped.
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender != null) {
                WatcherPossession.onEscapeKey(sender);
            }
        });
        context.setPacketHandled(true);
    }
}
