package com.talmetix.acmorph.network;

import com.talmetix.acmorph.server.CandicornAbilities;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client -> Server: the Candicorn morph asked to charge. */
public class CandicornChargeRequestMessage {
    public CandicornChargeRequestMessage() {
    }

    public static void encode(CandicornChargeRequestMessage msg, FriendlyByteBuf buf) {
        // No payload.
    }

    public static CandicornChargeRequestMessage decode(FriendlyByteBuf buf) {
        return new CandicornChargeRequestMessage();
    }

    public static void handle(CandicornChargeRequestMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Queued to the server thread. A packet with no sending player is dropped.
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender != null) {
                CandicornAbilities.requestCharge(sender);
            }
        });
        context.setPacketHandled(true);
    }
}
