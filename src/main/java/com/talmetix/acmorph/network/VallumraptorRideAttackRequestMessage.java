package com.talmetix.acmorph.network;

import com.talmetix.acmorph.server.VallumraptorRiding;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client -> Server: the player riding a Vallumraptor morph pressed the attack key. */
public class VallumraptorRideAttackRequestMessage {
    public VallumraptorRideAttackRequestMessage() {
    }

    public static void encode(VallumraptorRideAttackRequestMessage msg, FriendlyByteBuf buf) {
        // No payload.
    }

    public static VallumraptorRideAttackRequestMessage decode(FriendlyByteBuf buf) {
        return new VallumraptorRideAttackRequestMessage();
    }

    public static void handle(VallumraptorRideAttackRequestMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Queued to the server thread. A packet with no sending player is dropped.
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender != null) {
                VallumraptorRiding.onRiderAttackKey(sender);
            }
        });
        context.setPacketHandled(true);
    }
}
