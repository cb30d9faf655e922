package com.talmetix.acmorph.network;

import com.talmetix.acmorph.server.TremorsaurusAbilities;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client -> Server: the Tremorsaurus morph asked for a bite. */
public class TremorsaurusAttackRequestMessage {
    public TremorsaurusAttackRequestMessage() {
    }

    public static void encode(TremorsaurusAttackRequestMessage msg, FriendlyByteBuf buf) {
        // No payload.
    }

    public static TremorsaurusAttackRequestMessage decode(FriendlyByteBuf buf) {
        return new TremorsaurusAttackRequestMessage();
    }

    public static void handle(TremorsaurusAttackRequestMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Queued to the server thread. A packet with no sending player is dropped.
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender != null) {
                TremorsaurusAbilities.requestAttack(sender);
            }
        });
        context.setPacketHandled(true);
    }
}
