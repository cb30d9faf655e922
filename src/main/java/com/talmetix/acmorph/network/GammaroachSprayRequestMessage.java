package com.talmetix.acmorph.network;

import com.talmetix.acmorph.server.GammaroachAbilities;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client -> Server: the Gammaroach morph asked to spray. */
public class GammaroachSprayRequestMessage {
    public GammaroachSprayRequestMessage() {
    }

    public static void encode(GammaroachSprayRequestMessage msg, FriendlyByteBuf buf) {
        // No payload.
    }

    public static GammaroachSprayRequestMessage decode(FriendlyByteBuf buf) {
        return new GammaroachSprayRequestMessage();
    }

    public static void handle(GammaroachSprayRequestMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Queued to the server thread. A packet with no sending player is dropped.
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender != null) {
                GammaroachAbilities.requestSpray(sender);
            }
        });
        context.setPacketHandled(true);
    }
}
