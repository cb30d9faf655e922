package com.talmetix.acmorph.network;

import com.talmetix.acmorph.server.AtlatitanAbilities;
import com.talmetix.acmorph.server.AtlatitanRiding;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client -> Server: an Atlatitan morph, or the player riding one, pressed the stomp key. */
public class AtlatitanStompRequestMessage {
    public AtlatitanStompRequestMessage() {
    }

    public static void encode(AtlatitanStompRequestMessage msg, FriendlyByteBuf buf) {
        // No payload.
    }

    public static AtlatitanStompRequestMessage decode(FriendlyByteBuf buf) {
        return new AtlatitanStompRequestMessage();
    }

    public static void handle(AtlatitanStompRequestMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Queued to the server thread. A packet with no sending player is dropped.
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender != null) {
                // The sender is either an Atlatitan morph or the player riding one. Each method
                // checks its own case and does nothing otherwise.
                AtlatitanAbilities.requestStomp(sender);
                AtlatitanRiding.onRiderStompKey(sender);
            }
        });
        context.setPacketHandled(true);
    }
}
