package com.talmetix.acmorph.network;

import com.talmetix.acmorph.server.VallumraptorRiding;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client -> Server: the player riding a Vallumraptor morph pressed the leap key. */
public class VallumraptorRideLeapRequestMessage {
    public VallumraptorRideLeapRequestMessage() {
    }

    public static void encode(VallumraptorRideLeapRequestMessage msg, FriendlyByteBuf buf) {
        // No payload.
    }

    public static VallumraptorRideLeapRequestMessage decode(FriendlyByteBuf buf) {
        return new VallumraptorRideLeapRequestMessage();
    }

    public static void handle(VallumraptorRideLeapRequestMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Queued to the server thread. A packet with no sending player is dropped.
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender != null) {
                VallumraptorRiding.onRiderLeapKey(sender);
            }
        });
        context.setPacketHandled(true);
    }
}
