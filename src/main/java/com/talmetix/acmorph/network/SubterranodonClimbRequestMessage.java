package com.talmetix.acmorph.network;

import com.talmetix.acmorph.server.SubterranodonAbilities;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client -> Server: the Subterranodon morph asked to climb while flying. */
public class SubterranodonClimbRequestMessage {
    public SubterranodonClimbRequestMessage() {
    }

    public static void encode(SubterranodonClimbRequestMessage msg, FriendlyByteBuf buf) {
        // No payload.
    }

    public static SubterranodonClimbRequestMessage decode(FriendlyByteBuf buf) {
        return new SubterranodonClimbRequestMessage();
    }

    public static void handle(SubterranodonClimbRequestMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Queued to the server thread. A packet with no sending player is dropped.
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender != null) {
                SubterranodonAbilities.requestClimb(sender);
            }
        });
        context.setPacketHandled(true);
    }
}
