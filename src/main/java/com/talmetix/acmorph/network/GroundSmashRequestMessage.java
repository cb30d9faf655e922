package com.talmetix.acmorph.network;

import com.talmetix.acmorph.server.MorphAbilities;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client -> Server: the Forsaken morph asked for a ground smash. */
public class GroundSmashRequestMessage {
    public GroundSmashRequestMessage() {
    }

    public static void encode(GroundSmashRequestMessage msg, FriendlyByteBuf buf) {
        // No payload.
    }

    public static GroundSmashRequestMessage decode(FriendlyByteBuf buf) {
        return new GroundSmashRequestMessage();
    }

    public static void handle(GroundSmashRequestMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Queued to the server thread. A packet with no sending player is dropped.
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender != null) {
                MorphAbilities.requestGroundSmash(sender);
            }
        });
        context.setPacketHandled(true);
    }
}
