package com.talmetix.acmorph.network;

import com.talmetix.acmorph.server.RadgillAbilities;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client -> Server: the Radgill morph asked for a snap. */
public class RadgillAttackRequestMessage {
    public RadgillAttackRequestMessage() {
    }

    public static void encode(RadgillAttackRequestMessage msg, FriendlyByteBuf buf) {
        // No payload.
    }

    public static RadgillAttackRequestMessage decode(FriendlyByteBuf buf) {
        return new RadgillAttackRequestMessage();
    }

    public static void handle(RadgillAttackRequestMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Queued to the server thread. A packet with no sending player is dropped.
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender != null) {
                RadgillAbilities.requestAttack(sender);
            }
        });
        context.setPacketHandled(true);
    }
}
