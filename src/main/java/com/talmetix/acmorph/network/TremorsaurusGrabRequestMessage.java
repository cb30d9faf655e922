package com.talmetix.acmorph.network;

import com.talmetix.acmorph.server.TremorsaurusAbilities;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client -> Server: the Tremorsaurus morph asked to grab the aimed-at entity and shake it. */
public class TremorsaurusGrabRequestMessage {
    public TremorsaurusGrabRequestMessage() {
    }

    public static void encode(TremorsaurusGrabRequestMessage msg, FriendlyByteBuf buf) {
        // No payload.
    }

    public static TremorsaurusGrabRequestMessage decode(FriendlyByteBuf buf) {
        return new TremorsaurusGrabRequestMessage();
    }

    public static void handle(TremorsaurusGrabRequestMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Queued to the server thread. A packet with no sending player is dropped.
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender != null) {
                TremorsaurusAbilities.requestMaul(sender);
            }
        });
        context.setPacketHandled(true);
    }
}
