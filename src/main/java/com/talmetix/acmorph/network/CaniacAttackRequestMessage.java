package com.talmetix.acmorph.network;

import com.talmetix.acmorph.server.CaniacAbilities;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client -> Server: the Caniac morph asked for a lunge. */
public class CaniacAttackRequestMessage {
    public CaniacAttackRequestMessage() {
    }

    public static void encode(CaniacAttackRequestMessage msg, FriendlyByteBuf buf) {
        // No payload.
    }

    public static CaniacAttackRequestMessage decode(FriendlyByteBuf buf) {
        return new CaniacAttackRequestMessage();
    }

    public static void handle(CaniacAttackRequestMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Queued to the server thread. A packet with no sending player is dropped.
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender != null) {
                CaniacAbilities.requestLunge(sender);
            }
        });
        context.setPacketHandled(true);
    }
}
