package com.talmetix.acmorph.network;

import com.talmetix.acmorph.server.TremorsaurusAbilities;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client -> Server: the Tremorsaurus morph asked to roar. */
public class TremorsaurusRoarRequestMessage {
    public TremorsaurusRoarRequestMessage() {
    }

    public static void encode(TremorsaurusRoarRequestMessage msg, FriendlyByteBuf buf) {
        // No payload.
    }

    public static TremorsaurusRoarRequestMessage decode(FriendlyByteBuf buf) {
        return new TremorsaurusRoarRequestMessage();
    }

    public static void handle(TremorsaurusRoarRequestMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Queued to the server thread. A packet with no sending player is dropped.
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender != null) {
                TremorsaurusAbilities.requestRoar(sender);
            }
        });
        context.setPacketHandled(true);
    }
}
