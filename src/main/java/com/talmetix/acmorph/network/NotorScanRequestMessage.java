package com.talmetix.acmorph.network;

import com.talmetix.acmorph.server.NotorAbilities;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client -> Server: the Notor morph asked to scan the aimed entity. */
public class NotorScanRequestMessage {
    public NotorScanRequestMessage() {
    }

    public static void encode(NotorScanRequestMessage msg, FriendlyByteBuf buf) {
        // No payload.
    }

    public static NotorScanRequestMessage decode(FriendlyByteBuf buf) {
        return new NotorScanRequestMessage();
    }

    public static void handle(NotorScanRequestMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Queued to the server thread. A packet with no sending player is dropped.
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender != null) {
                NotorAbilities.requestScan(sender);
            }
        });
        context.setPacketHandled(true);
    }
}
