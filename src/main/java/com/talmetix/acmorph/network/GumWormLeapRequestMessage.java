/*
 * Sends one boolean from a client to the server asking that the sender's Gum Worm leap start or
 * stop. The flag is the packet's only content, and handle passes it to
 * GumWormAbilities.requestLeap for the sending player.
 */
package com.talmetix.acmorph.network;

import com.talmetix.acmorph.server.GumWormAbilities;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client -> server: starts or stops the Gum Worm's leap for the sender. */
public class GumWormLeapRequestMessage {
    private final boolean leaping;

    public GumWormLeapRequestMessage(boolean leaping) { this.leaping = leaping; }

    public static void encode(GumWormLeapRequestMessage msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.leaping);
    }

    public static GumWormLeapRequestMessage decode(FriendlyByteBuf buf) {
        return new GumWormLeapRequestMessage(buf.readBoolean());
    }

    public static void handle(GumWormLeapRequestMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // Runs on the server thread via enqueueWork; when the context has no sending player
            // the request is dropped.
            if (player != null) GumWormAbilities.requestLeap(player, msg.leaping);
        });
        context.setPacketHandled(true);
    }
}
