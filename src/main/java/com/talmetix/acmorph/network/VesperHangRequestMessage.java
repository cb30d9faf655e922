package com.talmetix.acmorph.network;

import com.talmetix.acmorph.server.VesperAbilities;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client -> Server: the Vesper morph asked to hang from a ceiling, or to let go. */
public class VesperHangRequestMessage {
    public VesperHangRequestMessage() {
    }

    public static void encode(VesperHangRequestMessage msg, FriendlyByteBuf buf) {
        // No payload.
    }

    public static VesperHangRequestMessage decode(FriendlyByteBuf buf) {
        return new VesperHangRequestMessage();
    }

    public static void handle(VesperHangRequestMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Queued to the server thread. A packet with no sending player is dropped.
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender != null) {
                VesperAbilities.requestHangToggle(sender);
            }
        });
        context.setPacketHandled(true);
    }
}
