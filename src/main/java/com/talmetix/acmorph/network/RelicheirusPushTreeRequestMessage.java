package com.talmetix.acmorph.network;

import com.talmetix.acmorph.server.RelicheirusAbilities;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client -> Server: the Relicheirus morph asked to push a tree. */
public class RelicheirusPushTreeRequestMessage {
    public RelicheirusPushTreeRequestMessage() {
    }

    public static void encode(RelicheirusPushTreeRequestMessage msg, FriendlyByteBuf buf) {
        // No payload.
    }

    public static RelicheirusPushTreeRequestMessage decode(FriendlyByteBuf buf) {
        return new RelicheirusPushTreeRequestMessage();
    }

    public static void handle(RelicheirusPushTreeRequestMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Queued to the server thread. A packet with no sending player is dropped.
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender != null) {
                RelicheirusAbilities.requestPushTree(sender);
            }
        });
        context.setPacketHandled(true);
    }
}
