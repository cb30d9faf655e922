package com.talmetix.acmorph.network;

import com.talmetix.acmorph.server.VesperAbilities;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client -> Server: the Vesper morph asked for a bite. */
public class VesperAttackRequestMessage {
    public VesperAttackRequestMessage() {
    }

    public static void encode(VesperAttackRequestMessage msg, FriendlyByteBuf buf) {
        // No payload.
    }

    public static VesperAttackRequestMessage decode(FriendlyByteBuf buf) {
        return new VesperAttackRequestMessage();
    }

    public static void handle(VesperAttackRequestMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Queued to the server thread. A packet with no sending player is dropped.
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender != null) {
                VesperAbilities.requestBite(sender);
            }
        });
        context.setPacketHandled(true);
    }
}
