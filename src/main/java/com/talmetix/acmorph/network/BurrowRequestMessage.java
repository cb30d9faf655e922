package com.talmetix.acmorph.network;

import com.talmetix.acmorph.server.MorphBurrow;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client -> Server: the Underzealot morph asked to burrow, or to surface. */
public class BurrowRequestMessage {
    public BurrowRequestMessage() {
    }

    public static void encode(BurrowRequestMessage msg, FriendlyByteBuf buf) {
        // No payload.
    }

    public static BurrowRequestMessage decode(FriendlyByteBuf buf) {
        return new BurrowRequestMessage();
    }

    public static void handle(BurrowRequestMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Queued to the server thread. A packet with no sending player is dropped.
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender != null) {
                MorphBurrow.toggle(sender);
            }
        });
        context.setPacketHandled(true);
    }
}
