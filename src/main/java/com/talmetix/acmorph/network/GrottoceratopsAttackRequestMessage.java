package com.talmetix.acmorph.network;

import com.talmetix.acmorph.server.GrottoceratopsAbilities;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client -> Server: the Grottoceratops morph asked for a melee blow. */
public class GrottoceratopsAttackRequestMessage {
    public GrottoceratopsAttackRequestMessage() {
    }

    public static void encode(GrottoceratopsAttackRequestMessage msg, FriendlyByteBuf buf) {
        // No payload.
    }

    public static GrottoceratopsAttackRequestMessage decode(FriendlyByteBuf buf) {
        return new GrottoceratopsAttackRequestMessage();
    }

    public static void handle(GrottoceratopsAttackRequestMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Queued to the server thread. A packet with no sending player is dropped.
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender != null) {
                GrottoceratopsAbilities.requestAttack(sender);
            }
        });
        context.setPacketHandled(true);
    }
}
