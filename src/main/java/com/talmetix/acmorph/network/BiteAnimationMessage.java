/*
 * Tells clients to start the bite animation for the player identified by one UUID, which is the
 * only field on the wire. handle queues ClientMorphData.startBite and runs it only on the client
 * distribution, so a server that receives it does nothing beyond marking it handled.
 */
package com.talmetix.acmorph.network;

import com.talmetix.acmorph.client.ClientMorphData;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Server -> Client: start a player's bite animation. */
public class BiteAnimationMessage {
    private final UUID player;

    public BiteAnimationMessage(UUID player) {
        this.player = player;
    }

    public static void encode(BiteAnimationMessage msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.player);
    }

    public static BiteAnimationMessage decode(FriendlyByteBuf buf) {
        return new BiteAnimationMessage(buf.m_130259_());
    }

    public static void handle(BiteAnimationMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientMorphData.startBite(msg.player)));
        context.setPacketHandled(true);
    }
}
