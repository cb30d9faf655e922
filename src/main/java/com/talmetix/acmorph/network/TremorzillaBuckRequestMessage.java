package com.talmetix.acmorph.network;

import com.talmetix.acmorph.server.TremorzillaRiding;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client -> Server: the Tremorzilla morph asked to buck off its rider. */
public class TremorzillaBuckRequestMessage {
    public TremorzillaBuckRequestMessage() {
    }

    public static void encode(TremorzillaBuckRequestMessage msg, FriendlyByteBuf buf) {
        // No payload.
    }

    public static TremorzillaBuckRequestMessage decode(FriendlyByteBuf buf) {
        return new TremorzillaBuckRequestMessage();
    }

    public static void handle(TremorzillaBuckRequestMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Queued to the server thread. A packet with no sending player is dropped.
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender != null) {
                TremorzillaRiding.buck(sender);
            }
        });
        context.setPacketHandled(true);
    }
}
