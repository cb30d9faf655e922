/*
 * Sends a Leap charging flag from a client to the server, which applies it with
 * MorphAbilities.setLeapCharging for the sender. No player id is sent, since the server takes the
 * player from the connection context.
 */
package com.talmetix.acmorph.network;

import com.talmetix.acmorph.server.MorphAbilities;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client -> server: the local player starts or stops Leap charging. */
public class LeapChargeRequestMessage {
    private final boolean charging;

    public LeapChargeRequestMessage(boolean charging) {
        this.charging = charging;
    }

    public static void encode(LeapChargeRequestMessage msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.charging);
    }

    public static LeapChargeRequestMessage decode(FriendlyByteBuf buf) {
        return new LeapChargeRequestMessage(buf.readBoolean());
    }

    public static void handle(LeapChargeRequestMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // Runs on the server thread through enqueueWork and does nothing when the context has
            // no sender.
            if (player != null) MorphAbilities.setLeapCharging(player, msg.charging);
        });
        context.setPacketHandled(true);
    }
}
