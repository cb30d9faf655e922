package com.talmetix.acmorph.network;

import com.talmetix.acmorph.server.SubterranodonRiding;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client -> Server: the Subterranodon morph asked to buck off its rider. */
public class SubterranodonBuckRequestMessage {
    public SubterranodonBuckRequestMessage() {
    }

    public static void encode(SubterranodonBuckRequestMessage msg, FriendlyByteBuf buf) {
        // No payload.
    }

    public static SubterranodonBuckRequestMessage decode(FriendlyByteBuf buf) {
        return new SubterranodonBuckRequestMessage();
    }

    public static void handle(SubterranodonBuckRequestMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Queued to the server thread. A packet with no sending player is dropped.
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender != null) {
                SubterranodonRiding.buck(sender);
            }
        });
        context.setPacketHandled(true);
    }
}
