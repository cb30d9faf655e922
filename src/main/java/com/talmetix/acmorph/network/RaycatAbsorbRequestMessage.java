package com.talmetix.acmorph.network;

import com.talmetix.acmorph.server.RaycatAbilities;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client -> Server: the Raycat morph asked to absorb its owner's irradiation. */
public class RaycatAbsorbRequestMessage {
    public RaycatAbsorbRequestMessage() {
    }

    public static void encode(RaycatAbsorbRequestMessage msg, FriendlyByteBuf buf) {
        // No payload.
    }

    public static RaycatAbsorbRequestMessage decode(FriendlyByteBuf buf) {
        return new RaycatAbsorbRequestMessage();
    }

    public static void handle(RaycatAbsorbRequestMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Queued to the server thread. A packet with no sending player is dropped.
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender != null) {
                RaycatAbilities.requestAbsorb(sender);
            }
        });
        context.setPacketHandled(true);
    }
}
