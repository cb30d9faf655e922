package com.talmetix.acmorph.network;

import com.talmetix.acmorph.server.CorrodentAbilities;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client -> Server: the Corrodent morph asked for a bite. */
public class CorrodentAttackRequestMessage {
    public CorrodentAttackRequestMessage() {
    }

    public static void encode(CorrodentAttackRequestMessage msg, FriendlyByteBuf buf) {
        // No payload.
    }

    public static CorrodentAttackRequestMessage decode(FriendlyByteBuf buf) {
        return new CorrodentAttackRequestMessage();
    }

    public static void handle(CorrodentAttackRequestMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Queued to the server thread. A packet with no sending player is dropped.
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender != null) {
                CorrodentAbilities.requestBite(sender);
            }
        });
        context.setPacketHandled(true);
    }
}
