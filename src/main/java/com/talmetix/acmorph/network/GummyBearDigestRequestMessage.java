/*
 * Sends a Digest request from a client to the server for the item in one of the sender's hands.
 * The hand is the only content, and handle passes the decoded hand to
 * GummyBearAbilities.requestDigest on the server thread.
 */
package com.talmetix.acmorph.network;

import com.talmetix.acmorph.server.GummyBearAbilities;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraftforge.network.NetworkEvent;

/** Client -> server: the Gummy Bear's Digest request for the item in the
 *  given hand. The hand travels as a boolean (true = main hand). */
public class GummyBearDigestRequestMessage {
    private final InteractionHand hand;

    public GummyBearDigestRequestMessage(InteractionHand hand) {
        this.hand = hand;
    }

    public static void encode(GummyBearDigestRequestMessage msg, FriendlyByteBuf buf) {
        // Any hand value other than MAIN_HAND, null included, writes false and so decodes as
        // OFF_HAND.
        buf.writeBoolean(msg.hand == InteractionHand.MAIN_HAND);
    }

    public static GummyBearDigestRequestMessage decode(FriendlyByteBuf buf) {
        return new GummyBearDigestRequestMessage(buf.readBoolean() ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND);
    }

    public static void handle(GummyBearDigestRequestMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // Skipped when the context has no sending player.
            if (player != null) GummyBearAbilities.requestDigest(player, msg.hand);
        });
        context.setPacketHandled(true);
    }
}
