/*
 * Sends one boolean from a client to the server telling it whether the sender's Gum Worm should
 * dig. encode and decode write and read that single boolean, and handle hands it to
 * GumWormAbilities.setDig for the player who sent the packet.
 */
package com.talmetix.acmorph.network;

import com.talmetix.acmorph.server.GumWormAbilities;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client -> server: starts or stops the Gum Worm's dig for the sender. */
public class GumWormDigRequestMessage {
    private final boolean digging;

    public GumWormDigRequestMessage(boolean digging) { this.digging = digging; }

    public static void encode(GumWormDigRequestMessage msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.digging);
    }

    public static GumWormDigRequestMessage decode(FriendlyByteBuf buf) {
        return new GumWormDigRequestMessage(buf.readBoolean());
    }

    public static void handle(GumWormDigRequestMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // setDig runs inside enqueueWork, so it executes on the server's main thread rather than
        // the network thread; a null sender skips it.
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player != null) GumWormAbilities.setDig(player, msg.digging);
        });
        context.setPacketHandled(true);
    }
}
