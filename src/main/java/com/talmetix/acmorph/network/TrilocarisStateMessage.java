/*
 * Sends a Trilocaris morph player's bite pulse and crawling flags from server to client, where
 * handle passes them to ClientMorphData.setTrilocarisState on the main thread.
 */
package com.talmetix.acmorph.network;

import com.talmetix.acmorph.client.ClientMorphData;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server -> client: a Trilocaris morph player's bite pulse and crawling state.
 */
public class TrilocarisStateMessage {

    private final UUID player;
    private final boolean bitePulse;
    private final boolean crawling;

    public TrilocarisStateMessage(UUID player, boolean bitePulse, boolean crawling) {
        this.player = player;
        this.bitePulse = bitePulse;
        this.crawling = crawling;
    }

    public static void encode(TrilocarisStateMessage msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.player);
        buf.writeBoolean(msg.bitePulse);
        buf.writeBoolean(msg.crawling);
    }

    public static TrilocarisStateMessage decode(FriendlyByteBuf buf) {
        // The two booleans share a type, so only their order tells them apart: the first read
        // fills bitePulse and the second fills crawling, as encode wrote them; swapping either
        // side would swap the flags without any error.
        return new TrilocarisStateMessage(buf.m_130259_(), buf.readBoolean(), buf.readBoolean());
    }

    public static void handle(TrilocarisStateMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Runs only on Dist.CLIENT, after being queued for the main thread.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientMorphData.setTrilocarisState(msg.player, msg.bitePulse, msg.crawling)));
        context.setPacketHandled(true);
    }
}
