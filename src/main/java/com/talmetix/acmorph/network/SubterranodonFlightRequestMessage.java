package com.talmetix.acmorph.network;

import com.talmetix.acmorph.server.SubterranodonAbilities;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client -> Server: the Subterranodon morph asked to toggle flight. */
public class SubterranodonFlightRequestMessage {
    public SubterranodonFlightRequestMessage() {
    }

    public static void encode(SubterranodonFlightRequestMessage msg, FriendlyByteBuf buf) {
        // No payload.
    }

    public static SubterranodonFlightRequestMessage decode(FriendlyByteBuf buf) {
        return new SubterranodonFlightRequestMessage();
    }

    public static void handle(SubterranodonFlightRequestMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Queued to the server thread. A packet with no sending player is dropped.
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender != null) {
                SubterranodonAbilities.requestToggleFlight(sender);
            }
        });
        context.setPacketHandled(true);
    }
}
