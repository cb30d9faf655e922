package com.talmetix.acmorph.network;

import com.talmetix.acmorph.server.TremorzillaRiding;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client -> Server: the player riding a Tremorzilla morph pressed the attack key. */
public class TremorzillaAttackRideRequestMessage {
    public TremorzillaAttackRideRequestMessage() {
    }

    public static void encode(TremorzillaAttackRideRequestMessage msg, FriendlyByteBuf buf) {
        // No payload.
    }

    public static TremorzillaAttackRideRequestMessage decode(FriendlyByteBuf buf) {
        return new TremorzillaAttackRideRequestMessage();
    }

    public static void handle(TremorzillaAttackRideRequestMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Queued to the server thread. A packet with no sending player is dropped.
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender != null) {
                TremorzillaRiding.onRiderAttackKey(sender);
            }
        });
        context.setPacketHandled(true);
    }
}
