package com.talmetix.acmorph.network;

import com.talmetix.acmorph.server.GumWormRiding;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client -> Server: the player riding a Gum Worm morph attacked, so the worm bites. */
public class GumWormRideAttackRequestMessage {
    public GumWormRideAttackRequestMessage() {
    }

    public static void encode(GumWormRideAttackRequestMessage msg, FriendlyByteBuf buf) {
        // No payload.
    }

    public static GumWormRideAttackRequestMessage decode(FriendlyByteBuf buf) {
        return new GumWormRideAttackRequestMessage();
    }

    public static void handle(GumWormRideAttackRequestMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Queued to the server thread. A packet with no sending player is dropped.
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender != null) {
                GumWormRiding.onRidingPlayerAttack(sender);
            }
        });
        context.setPacketHandled(true);
    }
}
