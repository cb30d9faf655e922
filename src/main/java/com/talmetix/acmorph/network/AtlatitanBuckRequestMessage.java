package com.talmetix.acmorph.network;

import com.talmetix.acmorph.server.AtlatitanRiding;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client -> Server: the Atlatitan morph asked to buck off its rider. */
public class AtlatitanBuckRequestMessage {
    public AtlatitanBuckRequestMessage() {
    }

    public static void encode(AtlatitanBuckRequestMessage msg, FriendlyByteBuf buf) {
        // No payload.
    }

    public static AtlatitanBuckRequestMessage decode(FriendlyByteBuf buf) {
        return new AtlatitanBuckRequestMessage();
    }

    public static void handle(AtlatitanBuckRequestMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Queued to the server thread. A packet with no sending player is dropped.
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender != null) {
                AtlatitanRiding.buck(sender);
            }
        });
        context.setPacketHandled(true);
    }
}
