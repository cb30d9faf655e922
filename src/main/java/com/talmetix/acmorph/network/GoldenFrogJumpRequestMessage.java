package com.talmetix.acmorph.network;

import com.talmetix.acmorph.server.GoldenFrogAbilities;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client -> Server: the Golden Frog morph asked for a long jump. */
public class GoldenFrogJumpRequestMessage {
    public GoldenFrogJumpRequestMessage() {
    }

    public static void encode(GoldenFrogJumpRequestMessage msg, FriendlyByteBuf buf) {
        // No payload.
    }

    public static GoldenFrogJumpRequestMessage decode(FriendlyByteBuf buf) {
        return new GoldenFrogJumpRequestMessage();
    }

    public static void handle(GoldenFrogJumpRequestMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Queued to the server thread. A packet with no sending player is dropped.
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender != null) {
                GoldenFrogAbilities.requestLongJump(sender);
            }
        });
        context.setPacketHandled(true);
    }
}
