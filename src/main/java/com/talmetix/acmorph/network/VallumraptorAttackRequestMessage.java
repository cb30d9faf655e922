package com.talmetix.acmorph.network;

import com.talmetix.acmorph.server.VallumraptorAbilities;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client -> Server: the Vallumraptor morph asked for an attack. */
public class VallumraptorAttackRequestMessage {
    public VallumraptorAttackRequestMessage() {
    }

    public static void encode(VallumraptorAttackRequestMessage msg, FriendlyByteBuf buf) {
        // No payload.
    }

    public static VallumraptorAttackRequestMessage decode(FriendlyByteBuf buf) {
        return new VallumraptorAttackRequestMessage();
    }

    public static void handle(VallumraptorAttackRequestMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Queued to the server thread. A packet with no sending player is dropped.
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender != null) {
                VallumraptorAbilities.requestAttack(sender);
            }
        });
        context.setPacketHandled(true);
    }
}
