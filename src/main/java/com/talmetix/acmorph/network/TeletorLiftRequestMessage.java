package com.talmetix.acmorph.network;

import com.talmetix.acmorph.server.TeletorAbilities;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client -> Server: the Teletor morph asked to lift its held tool, or to dismiss the lifted one.
 */
public class TeletorLiftRequestMessage {
    public TeletorLiftRequestMessage() {
    }

    public static void encode(TeletorLiftRequestMessage msg, FriendlyByteBuf buf) {
        // No payload.
    }

    public static TeletorLiftRequestMessage decode(FriendlyByteBuf buf) {
        return new TeletorLiftRequestMessage();
    }

    public static void handle(TeletorLiftRequestMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Queued to the server thread. A packet with no sending player is dropped.
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender != null) {
                TeletorAbilities.requestLift(sender);
            }
        });
        context.setPacketHandled(true);
    }
}
