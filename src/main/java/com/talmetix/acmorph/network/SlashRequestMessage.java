package com.talmetix.acmorph.network;

import com.talmetix.acmorph.server.MorphAbilities;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client -> Server: the Forsaken morph asked for a slash. */
public class SlashRequestMessage {
    public SlashRequestMessage() {
    }

    public static void encode(SlashRequestMessage msg, FriendlyByteBuf buf) {
        // No payload.
    }

    public static SlashRequestMessage decode(FriendlyByteBuf buf) {
        return new SlashRequestMessage();
    }

    public static void handle(SlashRequestMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Queued to the server thread. A packet with no sending player is dropped.
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender != null) {
                MorphAbilities.requestSlash(sender);
            }
        });
        context.setPacketHandled(true);
    }
}
