package com.talmetix.acmorph.network;

import com.talmetix.acmorph.server.AtlatitanAbilities;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client -> Server: the Atlatitan morph asked for a melee strike. */
public class AtlatitanAttackRequestMessage {
    public AtlatitanAttackRequestMessage() {
    }

    public static void encode(AtlatitanAttackRequestMessage msg, FriendlyByteBuf buf) {
        // No payload.
    }

    public static AtlatitanAttackRequestMessage decode(FriendlyByteBuf buf) {
        return new AtlatitanAttackRequestMessage();
    }

    public static void handle(AtlatitanAttackRequestMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Queued to the server thread. A packet with no sending player is dropped.
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender != null) {
                AtlatitanAbilities.requestAttack(sender);
            }
        });
        context.setPacketHandled(true);
    }
}
