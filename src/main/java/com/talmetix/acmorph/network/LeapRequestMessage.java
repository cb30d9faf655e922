/*
 * Sends a Leap charge value from a client to the server, which passes it to
 * MorphAbilities.requestLeap for the sending player on the server thread.
 */
package com.talmetix.acmorph.network;

import com.talmetix.acmorph.server.MorphAbilities;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client -> server: fire the Leap with the charge computed client-side. */
public class LeapRequestMessage {
    private final float charge;

    public LeapRequestMessage(float charge) {
        this.charge = charge;
    }

    public static void encode(LeapRequestMessage msg, FriendlyByteBuf buf) {
        // The float is sent as received and is not bounded here or in handle; any limit on it is
        // left to requestLeap.
        buf.writeFloat(msg.charge);
    }

    public static LeapRequestMessage decode(FriendlyByteBuf buf) {
        return new LeapRequestMessage(buf.readFloat());
    }

    public static void handle(LeapRequestMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player != null) MorphAbilities.requestLeap(player, msg.charge);
        });
        context.setPacketHandled(true);
    }
}
