package com.talmetix.acmorph.network;

import com.talmetix.acmorph.server.SubterranodonAbilities;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client -> Server: the Subterranodon morph asked for a beak stab. */
public class SubterranodonAttackRequestMessage {
    public SubterranodonAttackRequestMessage() {
    }

    public static void encode(SubterranodonAttackRequestMessage msg, FriendlyByteBuf buf) {
        // No payload.
    }

    public static SubterranodonAttackRequestMessage decode(FriendlyByteBuf buf) {
        return new SubterranodonAttackRequestMessage();
    }

    public static void handle(SubterranodonAttackRequestMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Queued to the server thread. A packet with no sending player is dropped.
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender != null) {
                SubterranodonAbilities.requestAttack(sender);
            }
        });
        context.setPacketHandled(true);
    }
}
