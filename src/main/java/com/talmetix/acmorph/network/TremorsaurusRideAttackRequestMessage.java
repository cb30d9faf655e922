package com.talmetix.acmorph.network;

import com.talmetix.acmorph.server.TremorsaurusRiding;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client -> Server: the player riding a Tremorsaurus morph pressed the attack key. */
public class TremorsaurusRideAttackRequestMessage {
    public TremorsaurusRideAttackRequestMessage() {
    }

    public static void encode(TremorsaurusRideAttackRequestMessage msg, FriendlyByteBuf buf) {
        // No payload.
    }

    public static TremorsaurusRideAttackRequestMessage decode(FriendlyByteBuf buf) {
        return new TremorsaurusRideAttackRequestMessage();
    }

    public static void handle(TremorsaurusRideAttackRequestMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Queued to the server thread. A packet with no sending player is dropped.
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender != null) {
                TremorsaurusRiding.onRiderAttackKey(sender);
            }
        });
        context.setPacketHandled(true);
    }
}
