package com.talmetix.acmorph.network;

import com.talmetix.acmorph.server.CandicornAbilities;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client -> Server: the Candicorn morph asked for a stab. */
public class CandicornAttackRequestMessage {
    public CandicornAttackRequestMessage() {
    }

    public static void encode(CandicornAttackRequestMessage msg, FriendlyByteBuf buf) {
        // No payload.
    }

    public static CandicornAttackRequestMessage decode(FriendlyByteBuf buf) {
        return new CandicornAttackRequestMessage();
    }

    public static void handle(CandicornAttackRequestMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Queued to the server thread. A packet with no sending player is dropped.
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender != null) {
                CandicornAbilities.requestStab(sender);
            }
        });
        context.setPacketHandled(true);
    }
}
