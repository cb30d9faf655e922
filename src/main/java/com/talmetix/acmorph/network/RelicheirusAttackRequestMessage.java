package com.talmetix.acmorph.network;

import com.talmetix.acmorph.server.RelicheirusAbilities;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client -> Server: the Relicheirus morph asked for an attack. */
public class RelicheirusAttackRequestMessage {
    public RelicheirusAttackRequestMessage() {
    }

    public static void encode(RelicheirusAttackRequestMessage msg, FriendlyByteBuf buf) {
        // No payload.
    }

    public static RelicheirusAttackRequestMessage decode(FriendlyByteBuf buf) {
        return new RelicheirusAttackRequestMessage();
    }

    public static void handle(RelicheirusAttackRequestMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Queued to the server thread. A packet with no sending player is dropped.
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender != null) {
                RelicheirusAbilities.requestAttack(sender);
            }
        });
        context.setPacketHandled(true);
    }
}
