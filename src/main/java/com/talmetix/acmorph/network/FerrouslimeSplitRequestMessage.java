package com.talmetix.acmorph.network;

import com.talmetix.acmorph.server.FerrouslimeAbilities;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client -> Server: the Ferrouslime morph asked to split off half its heads. */
public class FerrouslimeSplitRequestMessage {
    public FerrouslimeSplitRequestMessage() {
    }

    public static void encode(FerrouslimeSplitRequestMessage msg, FriendlyByteBuf buf) {
        // No payload.
    }

    public static FerrouslimeSplitRequestMessage decode(FriendlyByteBuf buf) {
        return new FerrouslimeSplitRequestMessage();
    }

    public static void handle(FerrouslimeSplitRequestMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Queued to the server thread. A packet with no sending player is dropped.
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender != null) {
                FerrouslimeAbilities.requestSplit(sender);
            }
        });
        context.setPacketHandled(true);
    }
}
