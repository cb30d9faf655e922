package com.talmetix.acmorph.network;

import com.talmetix.acmorph.server.TremorzillaAbilities;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client -> Server: the Tremorzilla morph asked for an attack. */
public class TremorzillaAttackRequestMessage {
    public TremorzillaAttackRequestMessage() {
    }

    public static void encode(TremorzillaAttackRequestMessage msg, FriendlyByteBuf buf) {
        // No payload.
    }

    public static TremorzillaAttackRequestMessage decode(FriendlyByteBuf buf) {
        return new TremorzillaAttackRequestMessage();
    }

    public static void handle(TremorzillaAttackRequestMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Queued to the server thread. A packet with no sending player is dropped.
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender != null) {
                TremorzillaAbilities.requestAttack(sender);
            }
        });
        context.setPacketHandled(true);
    }
}
