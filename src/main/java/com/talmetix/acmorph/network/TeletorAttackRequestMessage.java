package com.talmetix.acmorph.network;

import com.talmetix.acmorph.server.TeletorAbilities;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client -> Server: the Teletor morph asked for an attack. */
public class TeletorAttackRequestMessage {
    public TeletorAttackRequestMessage() {
    }

    public static void encode(TeletorAttackRequestMessage msg, FriendlyByteBuf buf) {
        // No payload.
    }

    public static TeletorAttackRequestMessage decode(FriendlyByteBuf buf) {
        return new TeletorAttackRequestMessage();
    }

    public static void handle(TeletorAttackRequestMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Queued to the server thread. A packet with no sending player is dropped.
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender != null) {
                TeletorAbilities.requestAttack(sender);
            }
        });
        context.setPacketHandled(true);
    }
}
