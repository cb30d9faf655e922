package com.talmetix.acmorph.network;

import com.talmetix.acmorph.server.GummyBearAbilities;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client -> Server: the Gummy Bear morph asked to grab a fish. */
public class GummyBearGrabRequestMessage {
    public GummyBearGrabRequestMessage() {
    }

    public static void encode(GummyBearGrabRequestMessage msg, FriendlyByteBuf buf) {
        // No payload.
    }

    public static GummyBearGrabRequestMessage decode(FriendlyByteBuf buf) {
        return new GummyBearGrabRequestMessage();
    }

    public static void handle(GummyBearGrabRequestMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Queued to the server thread. A packet with no sending player is dropped.
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender != null) {
                GummyBearAbilities.requestGrab(sender);
            }
        });
        context.setPacketHandled(true);
    }
}
