package com.talmetix.acmorph.network;

import com.talmetix.acmorph.server.TripodfishAbilities;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client -> Server: the Tripodfish morph asked to stand up, or to stop standing. */
public class TripodfishStandRequestMessage {
    public TripodfishStandRequestMessage() {
    }

    public static void encode(TripodfishStandRequestMessage msg, FriendlyByteBuf buf) {
        // No payload.
    }

    public static TripodfishStandRequestMessage decode(FriendlyByteBuf buf) {
        return new TripodfishStandRequestMessage();
    }

    public static void handle(TripodfishStandRequestMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Queued to the server thread. A packet with no sending player is dropped.
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender != null) {
                TripodfishAbilities.requestStand(sender);
            }
        });
        context.setPacketHandled(true);
    }
}
