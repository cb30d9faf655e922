package com.talmetix.acmorph.network;

import com.talmetix.acmorph.server.LicowitchAbilities;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client -> Server: the Licowitch morph asked to throw a potion. */
public class LicowitchAttackRequestMessage {
    public LicowitchAttackRequestMessage() {
    }

    public static void encode(LicowitchAttackRequestMessage msg, FriendlyByteBuf buf) {
        // No payload.
    }

    public static LicowitchAttackRequestMessage decode(FriendlyByteBuf buf) {
        return new LicowitchAttackRequestMessage();
    }

    public static void handle(LicowitchAttackRequestMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Queued to the server thread. A packet with no sending player is dropped.
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender != null) {
                LicowitchAbilities.requestPotion(sender);
            }
        });
        context.setPacketHandled(true);
    }
}
