package com.talmetix.acmorph.network;

import com.talmetix.acmorph.server.SubterranodonRiding;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client -> Server: the player riding a Subterranodon morph pressed the climb key. */
public class SubterranodonRideClimbRequestMessage {
    public SubterranodonRideClimbRequestMessage() {
    }

    public static void encode(SubterranodonRideClimbRequestMessage msg, FriendlyByteBuf buf) {
        // No payload.
    }

    public static SubterranodonRideClimbRequestMessage decode(FriendlyByteBuf buf) {
        return new SubterranodonRideClimbRequestMessage();
    }

    public static void handle(SubterranodonRideClimbRequestMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Queued to the server thread. A packet with no sending player is dropped.
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender != null) {
                SubterranodonRiding.onRiderClimbKey(sender);
            }
        });
        context.setPacketHandled(true);
    }
}
