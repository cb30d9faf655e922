package com.talmetix.acmorph.network;

import com.talmetix.acmorph.server.SeaPigAbilities;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client -> Server: the Sea Pig morph asked to eat what its hand holds. */
public class SeaPigEatRequestMessage {
    public SeaPigEatRequestMessage() {
    }

    public static void encode(SeaPigEatRequestMessage msg, FriendlyByteBuf buf) {
        // No payload.
    }

    public static SeaPigEatRequestMessage decode(FriendlyByteBuf buf) {
        return new SeaPigEatRequestMessage();
    }

    public static void handle(SeaPigEatRequestMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Queued to the server thread. A packet with no sending player is dropped.
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender != null) {
                SeaPigAbilities.requestEat(sender);
            }
        });
        context.setPacketHandled(true);
    }
}
