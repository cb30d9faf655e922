package com.talmetix.acmorph.network;

import com.talmetix.acmorph.server.HullbreakerAbilities;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client -> Server: the Hullbreaker morph asked for a melee attack. */
public class HullbreakerAttackRequestMessage {
    public HullbreakerAttackRequestMessage() {
    }

    public static void encode(HullbreakerAttackRequestMessage msg, FriendlyByteBuf buf) {
        // No payload.
    }

    public static HullbreakerAttackRequestMessage decode(FriendlyByteBuf buf) {
        return new HullbreakerAttackRequestMessage();
    }

    public static void handle(HullbreakerAttackRequestMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Queued to the server thread. A packet with no sending player is dropped.
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender != null) {
                HullbreakerAbilities.requestAttack(sender);
            }
        });
        context.setPacketHandled(true);
    }
}
