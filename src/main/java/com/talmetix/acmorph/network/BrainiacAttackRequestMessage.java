package com.talmetix.acmorph.network;

import com.talmetix.acmorph.server.BrainiacAbilities;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client -> Server: the Brainiac morph asked for an attack. */
public class BrainiacAttackRequestMessage {
    public BrainiacAttackRequestMessage() {
    }

    public static void encode(BrainiacAttackRequestMessage msg, FriendlyByteBuf buf) {
        // No payload.
    }

    public static BrainiacAttackRequestMessage decode(FriendlyByteBuf buf) {
        return new BrainiacAttackRequestMessage();
    }

    public static void handle(BrainiacAttackRequestMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Queued to the server thread. A packet with no sending player is dropped.
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender != null) {
                BrainiacAbilities.requestAttack(sender);
            }
        });
        context.setPacketHandled(true);
    }
}
