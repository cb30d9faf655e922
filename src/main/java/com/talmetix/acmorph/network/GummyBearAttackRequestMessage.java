package com.talmetix.acmorph.network;

import com.talmetix.acmorph.server.GummyBearAbilities;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client -> Server: the Gummy Bear morph asked for an attack. */
public class GummyBearAttackRequestMessage {
    public GummyBearAttackRequestMessage() {
    }

    public static void encode(GummyBearAttackRequestMessage msg, FriendlyByteBuf buf) {
        // No payload.
    }

    public static GummyBearAttackRequestMessage decode(FriendlyByteBuf buf) {
        return new GummyBearAttackRequestMessage();
    }

    public static void handle(GummyBearAttackRequestMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Queued to the server thread. A packet with no sending player is dropped.
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender != null) {
                GummyBearAbilities.requestAttack(sender);
            }
        });
        context.setPacketHandled(true);
    }
}
