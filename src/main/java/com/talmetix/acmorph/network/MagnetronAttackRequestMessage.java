package com.talmetix.acmorph.network;

import com.talmetix.acmorph.server.MagnetronAbilities;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client -> Server: the Magnetron morph asked for an attack. */
public class MagnetronAttackRequestMessage {
    public MagnetronAttackRequestMessage() {
    }

    public static void encode(MagnetronAttackRequestMessage msg, FriendlyByteBuf buf) {
        // No payload.
    }

    public static MagnetronAttackRequestMessage decode(FriendlyByteBuf buf) {
        return new MagnetronAttackRequestMessage();
    }

    public static void handle(MagnetronAttackRequestMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Queued to the server thread. A packet with no sending player is dropped.
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender != null) {
                MagnetronAbilities.requestAttack(sender);
            }
        });
        context.setPacketHandled(true);
    }
}
