package com.talmetix.acmorph.network;

import com.talmetix.acmorph.server.GumWormAbilities;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client -> Server: the Gum Worm morph asked for a bite. */
public class GumWormAttackRequestMessage {
    public GumWormAttackRequestMessage() {
    }

    public static void encode(GumWormAttackRequestMessage msg, FriendlyByteBuf buf) {
        // No payload.
    }

    public static GumWormAttackRequestMessage decode(FriendlyByteBuf buf) {
        return new GumWormAttackRequestMessage();
    }

    public static void handle(GumWormAttackRequestMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Queued to the server thread. A packet with no sending player is dropped.
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender != null) {
                GumWormAbilities.requestBite(sender);
            }
        });
        context.setPacketHandled(true);
    }
}
