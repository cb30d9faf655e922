package com.talmetix.acmorph.network;

import com.talmetix.acmorph.server.DeepOneAbilities;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client -> Server: a Deep One morph asked for its primary attack. */
public class DeepOneAttackRequestMessage {
    public DeepOneAttackRequestMessage() {
    }

    public static void encode(DeepOneAttackRequestMessage msg, FriendlyByteBuf buf) {
        // No payload.
    }

    public static DeepOneAttackRequestMessage decode(FriendlyByteBuf buf) {
        return new DeepOneAttackRequestMessage();
    }

    public static void handle(DeepOneAttackRequestMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Queued to the server thread. A packet with no sending player is dropped.
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender != null) {
                DeepOneAbilities.requestAttack(sender);
            }
        });
        context.setPacketHandled(true);
    }
}
