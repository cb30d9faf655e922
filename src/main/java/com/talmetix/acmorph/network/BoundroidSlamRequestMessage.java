package com.talmetix.acmorph.network;

import com.talmetix.acmorph.server.BoundroidAbilities;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client -> Server: the Boundroid morph asked its head to slam. */
public class BoundroidSlamRequestMessage {
    public BoundroidSlamRequestMessage() {
    }

    public static void encode(BoundroidSlamRequestMessage msg, FriendlyByteBuf buf) {
        // No payload.
    }

    public static BoundroidSlamRequestMessage decode(FriendlyByteBuf buf) {
        return new BoundroidSlamRequestMessage();
    }

    public static void handle(BoundroidSlamRequestMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Queued to the server thread. A packet with no sending player is dropped.
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender != null) {
                BoundroidAbilities.requestSlam(sender);
            }
        });
        context.setPacketHandled(true);
    }
}
