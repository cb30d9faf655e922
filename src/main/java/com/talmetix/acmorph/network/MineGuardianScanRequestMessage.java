package com.talmetix.acmorph.network;

import com.talmetix.acmorph.server.MineGuardianAbilities;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client -> Server: the Mine Guardian morph asked to start a scan, or to end it. */
public class MineGuardianScanRequestMessage {
    public MineGuardianScanRequestMessage() {
    }

    public static void encode(MineGuardianScanRequestMessage msg, FriendlyByteBuf buf) {
        // No payload.
    }

    public static MineGuardianScanRequestMessage decode(FriendlyByteBuf buf) {
        return new MineGuardianScanRequestMessage();
    }

    public static void handle(MineGuardianScanRequestMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Queued to the server thread. A packet with no sending player is dropped.
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender != null) {
                MineGuardianAbilities.requestScan(sender);
            }
        });
        context.setPacketHandled(true);
    }
}
