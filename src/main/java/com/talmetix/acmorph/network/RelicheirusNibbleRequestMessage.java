package com.talmetix.acmorph.network;

import com.talmetix.acmorph.server.RelicheirusAbilities;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client -> Server: the Relicheirus morph asked to nibble. */
public class RelicheirusNibbleRequestMessage {
    public RelicheirusNibbleRequestMessage() {
    }

    public static void encode(RelicheirusNibbleRequestMessage msg, FriendlyByteBuf buf) {
        // No payload.
    }

    public static RelicheirusNibbleRequestMessage decode(FriendlyByteBuf buf) {
        return new RelicheirusNibbleRequestMessage();
    }

    public static void handle(RelicheirusNibbleRequestMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Queued to the server thread. A packet with no sending player is dropped.
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender != null) {
                RelicheirusAbilities.requestNibble(sender);
            }
        });
        context.setPacketHandled(true);
    }
}
