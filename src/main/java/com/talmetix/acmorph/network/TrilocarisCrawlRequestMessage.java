/*
 * Lets a client ask the server to turn crawling on or off for its own player. The message holds
 * only the requested flag, and handle applies it through TrilocarisAbilities.setCrawling on the
 * main thread.
 */
package com.talmetix.acmorph.network;

import com.talmetix.acmorph.server.TrilocarisAbilities;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client -> server: the local Trilocaris morph player wants to start or stop
 * crawling.
 */
public class TrilocarisCrawlRequestMessage {

    private final boolean crawling;

    public TrilocarisCrawlRequestMessage(boolean crawling) {
        this.crawling = crawling;
    }

    public static void encode(TrilocarisCrawlRequestMessage msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.crawling);
    }

    public static TrilocarisCrawlRequestMessage decode(FriendlyByteBuf buf) {
        return new TrilocarisCrawlRequestMessage(buf.readBoolean());
    }

    public static void handle(TrilocarisCrawlRequestMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // The sender is read inside the queued task, and the call is skipped when it is null, so
        // no player is changed for a packet without one.
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player != null) {
                TrilocarisAbilities.setCrawling(player, msg.crawling);
            }
        });
        context.setPacketHandled(true);
    }
}
