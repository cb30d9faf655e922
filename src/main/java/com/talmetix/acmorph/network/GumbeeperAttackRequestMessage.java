package com.talmetix.acmorph.network;

import com.talmetix.acmorph.server.GumbeeperAbilities;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client -> Server: the Gumbeeper morph asked to wind up a shot. */
public class GumbeeperAttackRequestMessage {
    public GumbeeperAttackRequestMessage() {
    }

    public static void encode(GumbeeperAttackRequestMessage msg, FriendlyByteBuf buf) {
        // No payload.
    }

    public static GumbeeperAttackRequestMessage decode(FriendlyByteBuf buf) {
        return new GumbeeperAttackRequestMessage();
    }

    public static void handle(GumbeeperAttackRequestMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Queued to the server thread. A packet with no sending player is dropped.
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender != null) {
                GumbeeperAbilities.requestShot(sender);
            }
        });
        context.setPacketHandled(true);
    }
}
