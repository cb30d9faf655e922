package com.talmetix.acmorph.network;

import com.talmetix.acmorph.server.GoldenFrogAbilities;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client -> Server: the Golden Frog morph asked to shoot its tongue. */
public class GoldenFrogTongueRequestMessage {
    public GoldenFrogTongueRequestMessage() {
    }

    public static void encode(GoldenFrogTongueRequestMessage msg, FriendlyByteBuf buf) {
        // No payload.
    }

    public static GoldenFrogTongueRequestMessage decode(FriendlyByteBuf buf) {
        return new GoldenFrogTongueRequestMessage();
    }

    public static void handle(GoldenFrogTongueRequestMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Queued to the server thread. A packet with no sending player is dropped.
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender != null) {
                GoldenFrogAbilities.requestTongue(sender);
            }
        });
        context.setPacketHandled(true);
    }
}
