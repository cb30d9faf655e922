package com.talmetix.acmorph.network;

import com.talmetix.acmorph.server.FerrouslimeAbilities;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client -> Server: the Ferrouslime morph asked for an attack. */
public class FerrouslimeAttackRequestMessage {
    public FerrouslimeAttackRequestMessage() {
    }

    public static void encode(FerrouslimeAttackRequestMessage msg, FriendlyByteBuf buf) {
        // No payload.
    }

    public static FerrouslimeAttackRequestMessage decode(FriendlyByteBuf buf) {
        return new FerrouslimeAttackRequestMessage();
    }

    public static void handle(FerrouslimeAttackRequestMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Queued to the server thread. A packet with no sending player is dropped.
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender != null) {
                FerrouslimeAbilities.requestAttack(sender);
            }
        });
        context.setPacketHandled(true);
    }
}
