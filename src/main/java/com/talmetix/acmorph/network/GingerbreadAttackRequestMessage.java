package com.talmetix.acmorph.network;

import com.talmetix.acmorph.server.GingerbreadManAbilities;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client -> Server: the Gingerbread Man morph asked for a swing. */
public class GingerbreadAttackRequestMessage {
    public GingerbreadAttackRequestMessage() {
    }

    public static void encode(GingerbreadAttackRequestMessage msg, FriendlyByteBuf buf) {
        // No payload.
    }

    public static GingerbreadAttackRequestMessage decode(FriendlyByteBuf buf) {
        return new GingerbreadAttackRequestMessage();
    }

    public static void handle(GingerbreadAttackRequestMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Queued to the server thread. A packet with no sending player is dropped.
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender != null) {
                GingerbreadManAbilities.requestSwing(sender);
            }
        });
        context.setPacketHandled(true);
    }
}
