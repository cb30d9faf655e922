package com.talmetix.acmorph.network;

import com.talmetix.acmorph.server.GammaroachAbilities;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client -> Server: the Gammaroach morph asked for an attack. */
public class GammaroachAttackRequestMessage {
    public GammaroachAttackRequestMessage() {
    }

    public static void encode(GammaroachAttackRequestMessage msg, FriendlyByteBuf buf) {
        // No payload.
    }

    public static GammaroachAttackRequestMessage decode(FriendlyByteBuf buf) {
        return new GammaroachAttackRequestMessage();
    }

    public static void handle(GammaroachAttackRequestMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Queued to the server thread. A packet with no sending player is dropped.
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender != null) {
                GammaroachAbilities.requestAttack(sender);
            }
        });
        context.setPacketHandled(true);
    }
}
