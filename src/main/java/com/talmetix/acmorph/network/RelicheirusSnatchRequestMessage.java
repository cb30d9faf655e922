package com.talmetix.acmorph.network;

import com.talmetix.acmorph.server.RelicheirusAbilities;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client -> Server: the Relicheirus morph asked to snatch. */
public class RelicheirusSnatchRequestMessage {
    public RelicheirusSnatchRequestMessage() {
    }

    public static void encode(RelicheirusSnatchRequestMessage msg, FriendlyByteBuf buf) {
        // No payload.
    }

    public static RelicheirusSnatchRequestMessage decode(FriendlyByteBuf buf) {
        return new RelicheirusSnatchRequestMessage();
    }

    public static void handle(RelicheirusSnatchRequestMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Queued to the server thread. A packet with no sending player is dropped.
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender != null) {
                RelicheirusAbilities.requestSnatch(sender);
            }
        });
        context.setPacketHandled(true);
    }
}
