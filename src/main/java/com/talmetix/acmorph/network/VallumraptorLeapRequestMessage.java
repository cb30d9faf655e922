package com.talmetix.acmorph.network;

import com.talmetix.acmorph.server.VallumraptorAbilities;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client -> Server: the Vallumraptor morph asked to leap. */
public class VallumraptorLeapRequestMessage {
    public VallumraptorLeapRequestMessage() {
    }

    public static void encode(VallumraptorLeapRequestMessage msg, FriendlyByteBuf buf) {
        // No payload.
    }

    public static VallumraptorLeapRequestMessage decode(FriendlyByteBuf buf) {
        return new VallumraptorLeapRequestMessage();
    }

    public static void handle(VallumraptorLeapRequestMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Queued to the server thread. A packet with no sending player is dropped.
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender != null) {
                VallumraptorAbilities.requestLeap(sender);
            }
        });
        context.setPacketHandled(true);
    }
}
