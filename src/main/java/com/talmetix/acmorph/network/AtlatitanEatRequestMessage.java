package com.talmetix.acmorph.network;

import com.talmetix.acmorph.server.AtlatitanAbilities;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client -> Server: the Atlatitan morph asked to eat a nearby block. */
public class AtlatitanEatRequestMessage {
    public AtlatitanEatRequestMessage() {
    }

    public static void encode(AtlatitanEatRequestMessage msg, FriendlyByteBuf buf) {
        // No payload.
    }

    public static AtlatitanEatRequestMessage decode(FriendlyByteBuf buf) {
        return new AtlatitanEatRequestMessage();
    }

    public static void handle(AtlatitanEatRequestMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Queued to the server thread. A packet with no sending player is dropped.
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender != null) {
                AtlatitanAbilities.requestEat(sender);
            }
        });
        context.setPacketHandled(true);
    }
}
