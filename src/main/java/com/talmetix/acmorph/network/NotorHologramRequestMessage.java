package com.talmetix.acmorph.network;

import com.talmetix.acmorph.server.NotorAbilities;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client -> Server: the Notor morph asked to show its hologram, or to dismiss it. */
public class NotorHologramRequestMessage {
    public NotorHologramRequestMessage() {
    }

    public static void encode(NotorHologramRequestMessage msg, FriendlyByteBuf buf) {
        // No payload.
    }

    public static NotorHologramRequestMessage decode(FriendlyByteBuf buf) {
        return new NotorHologramRequestMessage();
    }

    public static void handle(NotorHologramRequestMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Queued to the server thread. A packet with no sending player is dropped.
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender != null) {
                NotorAbilities.requestHologram(sender);
            }
        });
        context.setPacketHandled(true);
    }
}
