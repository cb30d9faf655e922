package com.talmetix.acmorph.network;

import com.talmetix.acmorph.server.MagnetronAbilities;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client -> Server: the Magnetron morph asked to form, or to dismantle. */
public class MagnetronFormRequestMessage {
    public MagnetronFormRequestMessage() {
    }

    public static void encode(MagnetronFormRequestMessage msg, FriendlyByteBuf buf) {
        // No payload.
    }

    public static MagnetronFormRequestMessage decode(FriendlyByteBuf buf) {
        return new MagnetronFormRequestMessage();
    }

    public static void handle(MagnetronFormRequestMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Queued to the server thread. A packet with no sending player is dropped.
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender != null) {
                MagnetronAbilities.requestForm(sender);
            }
        });
        context.setPacketHandled(true);
    }
}
