package com.talmetix.acmorph.network;

import com.talmetix.acmorph.server.TremorsaurusRiding;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client -> Server: the Tremorsaurus morph asked to buck off its rider. */
public class TremorsaurusBuckRequestMessage {
    public TremorsaurusBuckRequestMessage() {
    }

    public static void encode(TremorsaurusBuckRequestMessage msg, FriendlyByteBuf buf) {
        // No payload.
    }

    public static TremorsaurusBuckRequestMessage decode(FriendlyByteBuf buf) {
        return new TremorsaurusBuckRequestMessage();
    }

    public static void handle(TremorsaurusBuckRequestMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Queued to the server thread. A packet with no sending player is dropped.
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender != null) {
                TremorsaurusRiding.buck(sender);
            }
        });
        context.setPacketHandled(true);
    }
}
