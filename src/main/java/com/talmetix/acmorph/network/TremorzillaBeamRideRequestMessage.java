package com.talmetix.acmorph.network;

import com.talmetix.acmorph.server.TremorzillaRiding;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client -> Server: the player riding a Tremorzilla morph pressed the beam key. */
public class TremorzillaBeamRideRequestMessage {
    public TremorzillaBeamRideRequestMessage() {
    }

    public static void encode(TremorzillaBeamRideRequestMessage msg, FriendlyByteBuf buf) {
        // No payload.
    }

    public static TremorzillaBeamRideRequestMessage decode(FriendlyByteBuf buf) {
        return new TremorzillaBeamRideRequestMessage();
    }

    public static void handle(TremorzillaBeamRideRequestMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Queued to the server thread. A packet with no sending player is dropped.
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender != null) {
                TremorzillaRiding.onRiderBeamKey(sender);
            }
        });
        context.setPacketHandled(true);
    }
}
