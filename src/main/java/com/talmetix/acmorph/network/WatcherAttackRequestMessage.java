package com.talmetix.acmorph.network;

import com.talmetix.acmorph.server.WatcherAbilities;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client -> Server: the Watcher morph asked for a plain swing. */
public class WatcherAttackRequestMessage {
    public WatcherAttackRequestMessage() {
    }

    public static void encode(WatcherAttackRequestMessage msg, FriendlyByteBuf buf) {
        // No payload.
    }

    public static WatcherAttackRequestMessage decode(FriendlyByteBuf buf) {
        return new WatcherAttackRequestMessage();
    }

    public static void handle(WatcherAttackRequestMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Queued to the server thread. A packet with no sending player is dropped.
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender != null) {
                WatcherAbilities.requestAttack(sender);
            }
        });
        context.setPacketHandled(true);
    }
}
