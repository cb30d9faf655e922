package com.talmetix.acmorph.network;

import com.talmetix.acmorph.server.LuxtructosaurusAbilities;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client -> Server: the Luxtructosaurus morph asked for an attack. */
public class LuxtructosaurusAttackRequestMessage {
    public LuxtructosaurusAttackRequestMessage() {
    }

    public static void encode(LuxtructosaurusAttackRequestMessage msg, FriendlyByteBuf buf) {
        // No payload.
    }

    public static LuxtructosaurusAttackRequestMessage decode(FriendlyByteBuf buf) {
        return new LuxtructosaurusAttackRequestMessage();
    }

    public static void handle(LuxtructosaurusAttackRequestMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Queued to the server thread. A packet with no sending player is dropped.
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender != null) {
                LuxtructosaurusAbilities.requestAttack(sender);
            }
        });
        context.setPacketHandled(true);
    }
}
