package com.talmetix.acmorph.network;

import com.talmetix.acmorph.server.GrottoceratopsAbilities;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client -> Server: the Grottoceratops morph asked to graze. */
public class GrottoceratopsGrazeRequestMessage {
    public GrottoceratopsGrazeRequestMessage() {
    }

    public static void encode(GrottoceratopsGrazeRequestMessage msg, FriendlyByteBuf buf) {
        // No payload.
    }

    public static GrottoceratopsGrazeRequestMessage decode(FriendlyByteBuf buf) {
        return new GrottoceratopsGrazeRequestMessage();
    }

    public static void handle(GrottoceratopsGrazeRequestMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Queued to the server thread. A packet with no sending player is dropped.
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender != null) {
                GrottoceratopsAbilities.requestGraze(sender);
            }
        });
        context.setPacketHandled(true);
    }
}
