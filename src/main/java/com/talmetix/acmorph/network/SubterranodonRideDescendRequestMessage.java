package com.talmetix.acmorph.network;

import com.talmetix.acmorph.server.SubterranodonRiding;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client -> Server: the player riding a Subterranodon morph pressed the descend key. */
public class SubterranodonRideDescendRequestMessage {
    public SubterranodonRideDescendRequestMessage() {
    }

    public static void encode(SubterranodonRideDescendRequestMessage msg, FriendlyByteBuf buf) {
        // No payload.
    }

    public static SubterranodonRideDescendRequestMessage decode(FriendlyByteBuf buf) {
        return new SubterranodonRideDescendRequestMessage();
    }

    public static void handle(SubterranodonRideDescendRequestMessage msg,
                              Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Queued to the server thread. A packet with no sending player is dropped.
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender != null) {
                SubterranodonRiding.onRiderDescendKey(sender);
            }
        });
        context.setPacketHandled(true);
    }
}
