package com.talmetix.acmorph.network;

import com.talmetix.acmorph.server.MorphAbilities;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client -> Server: the Forsaken morph asked for a bite. */
public class BiteRequestMessage {
    public BiteRequestMessage() {
    }

    public static void encode(BiteRequestMessage msg, FriendlyByteBuf buf) {
        // No payload.
    }

    public static BiteRequestMessage decode(FriendlyByteBuf buf) {
        return new BiteRequestMessage();
    }

    public static void handle(BiteRequestMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Queued to the server thread. A packet with no sending player is dropped.
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender != null) {
                MorphAbilities.requestBite(sender);
            }
        });
        context.setPacketHandled(true);
    }
}
