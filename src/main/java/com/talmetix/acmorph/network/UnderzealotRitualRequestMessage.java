package com.talmetix.acmorph.network;

import com.talmetix.acmorph.server.MorphRitual;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client -> Server: the Underzealot morph asked to seize the aimed victim, or to release the held
 * one.
 */
public class UnderzealotRitualRequestMessage {
    public UnderzealotRitualRequestMessage() {
    }

    public static void encode(UnderzealotRitualRequestMessage msg, FriendlyByteBuf buf) {
        // No payload.
    }

    public static UnderzealotRitualRequestMessage decode(FriendlyByteBuf buf) {
        return new UnderzealotRitualRequestMessage();
    }

    public static void handle(UnderzealotRitualRequestMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Queued to the server thread. A packet with no sending player is dropped.
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender != null) {
                MorphRitual.toggleHold(sender);
            }
        });
        context.setPacketHandled(true);
    }
}
