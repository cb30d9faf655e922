package com.talmetix.acmorph.network;

import com.talmetix.acmorph.server.DeepOneAbilities;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client -> Server: a Deep One morph asked for its ability; the server picks it by form. */
public class DeepOneAbilityRequestMessage {
    public DeepOneAbilityRequestMessage() {
    }

    public static void encode(DeepOneAbilityRequestMessage msg, FriendlyByteBuf buf) {
        // No payload.
    }

    public static DeepOneAbilityRequestMessage decode(FriendlyByteBuf buf) {
        return new DeepOneAbilityRequestMessage();
    }

    public static void handle(DeepOneAbilityRequestMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Queued to the server thread. A packet with no sending player is dropped.
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender != null) {
                DeepOneAbilities.requestAbility(sender);
            }
        });
        context.setPacketHandled(true);
    }
}
