package com.talmetix.acmorph.network;

import com.talmetix.acmorph.server.TremorsaurusRiding;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client -> Server: the player riding a Tremorsaurus morph pressed the roar key. */
public class TremorsaurusRideRoarRequestMessage {
    public TremorsaurusRideRoarRequestMessage() {
    }

    public static void encode(TremorsaurusRideRoarRequestMessage msg, FriendlyByteBuf buf) {
        // No payload.
    }

    public static TremorsaurusRideRoarRequestMessage decode(FriendlyByteBuf buf) {
        return new TremorsaurusRideRoarRequestMessage();
    }

    public static void handle(TremorsaurusRideRoarRequestMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Queued to the server thread. A packet with no sending player is dropped.
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender != null) {
                TremorsaurusRiding.onRiderRoarKey(sender);
            }
        });
        context.setPacketHandled(true);
    }
}
