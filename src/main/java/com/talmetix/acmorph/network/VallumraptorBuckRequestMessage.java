package com.talmetix.acmorph.network;

import com.talmetix.acmorph.server.VallumraptorRiding;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client -> Server: the Vallumraptor morph asked to buck off its rider. */
public class VallumraptorBuckRequestMessage {
    public VallumraptorBuckRequestMessage() {
    }

    public static void encode(VallumraptorBuckRequestMessage msg, FriendlyByteBuf buf) {
        // No payload.
    }

    public static VallumraptorBuckRequestMessage decode(FriendlyByteBuf buf) {
        return new VallumraptorBuckRequestMessage();
    }

    public static void handle(VallumraptorBuckRequestMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Queued to the server thread. A packet with no sending player is dropped.
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender != null) {
                VallumraptorRiding.buck(sender);
            }
        });
        context.setPacketHandled(true);
    }
}
