package com.talmetix.acmorph.network;

import com.talmetix.acmorph.server.NucleeperAbilities;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client -> Server: the Nucleeper morph asked to toggle its fuse. */
public class NucleeperTriggerRequestMessage {
    public NucleeperTriggerRequestMessage() {
    }

    public static void encode(NucleeperTriggerRequestMessage msg, FriendlyByteBuf buf) {
        // No payload.
    }

    public static NucleeperTriggerRequestMessage decode(FriendlyByteBuf buf) {
        return new NucleeperTriggerRequestMessage();
    }

    public static void handle(NucleeperTriggerRequestMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Queued to the server thread. A packet with no sending player is dropped.
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender != null) {
                NucleeperAbilities.requestTrigger(sender);
            }
        });
        context.setPacketHandled(true);
    }
}
