package com.talmetix.acmorph.network;

import com.talmetix.acmorph.server.TrilocarisAbilities;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client -> Server: the Trilocaris morph asked for a bite. */
public class TrilocarisAttackRequestMessage {
    public TrilocarisAttackRequestMessage() {
    }

    public static void encode(TrilocarisAttackRequestMessage msg, FriendlyByteBuf buf) {
        // No payload.
    }

    public static TrilocarisAttackRequestMessage decode(FriendlyByteBuf buf) {
        return new TrilocarisAttackRequestMessage();
    }

    public static void handle(TrilocarisAttackRequestMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Queued to the server thread. A packet with no sending player is dropped.
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender != null) {
                TrilocarisAbilities.requestAttack(sender);
            }
        });
        context.setPacketHandled(true);
    }
}
