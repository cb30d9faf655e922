package com.talmetix.acmorph.network;

import com.talmetix.acmorph.server.UnderzealotAbilities;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client -> Server: the Underzealot morph asked for a light attack. */
public class UnderzealotAttackRequestMessage {
    public UnderzealotAttackRequestMessage() {
    }

    public static void encode(UnderzealotAttackRequestMessage msg, FriendlyByteBuf buf) {
        // No payload.
    }

    public static UnderzealotAttackRequestMessage decode(FriendlyByteBuf buf) {
        return new UnderzealotAttackRequestMessage();
    }

    public static void handle(UnderzealotAttackRequestMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Queued to the server thread. A packet with no sending player is dropped.
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender != null) {
                UnderzealotAbilities.requestAttack(sender);
            }
        });
        context.setPacketHandled(true);
    }
}
