/*
 * Sends a player's Sweetish Fish bucketed flag to the client, where handle passes it to
 * ClientMorphData.setFishBucketed on the main thread.
 */
package com.talmetix.acmorph.network;

import com.talmetix.acmorph.client.ClientMorphData;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Syncs the Sweetish Fish bucketed state to clients. */
public class SweetishFishBucketMessage {

    private final UUID player;
    private final boolean bucketed;

    public SweetishFishBucketMessage(UUID player, boolean bucketed) {
        this.player = player;
        this.bucketed = bucketed;
    }

    public static void encode(SweetishFishBucketMessage msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.player);
        // The buffer holds a UUID then one boolean, and decode reads them back in that order.
        // Since both true and false are sent, the flag can be set and cleared.
        buf.writeBoolean(msg.bucketed);
    }

    public static SweetishFishBucketMessage decode(FriendlyByteBuf buf) {
        return new SweetishFishBucketMessage(buf.m_130259_(), buf.readBoolean());
    }

    public static void handle(SweetishFishBucketMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // unsafeRunWhenOn invokes the inner runnable only on the client, so a server never reaches
        // ClientMorphData.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientMorphData.setFishBucketed(msg.player, msg.bucketed)));
        context.setPacketHandled(true);
    }
}
