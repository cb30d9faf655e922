/*
 * Broadcasts one player's Brainiac animation pulse, tongue entity id and held-barrel flag from the
 * server to clients, where ClientMorphData.setBrainiacState records them on the client. encode
 * writes the UUID, pulse, tongue id and flag, and decode reads them back in that order.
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
 * Server -> Clients: a player's Brainiac state — animation pulse, tongue entity id, and whether
 * a barrel is held.
 */
public class BrainiacStateMessage {
    private final UUID player;
    private final int animPulse;
    private final int tongueId;
    private final boolean hasBarrel;

    public BrainiacStateMessage(UUID player, int animPulse, int tongueId, boolean hasBarrel) {
        this.player = player;
        this.animPulse = animPulse;
        this.tongueId = tongueId;
        this.hasBarrel = hasBarrel;
    }

    public static void encode(BrainiacStateMessage msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.player);
        buf.m_130130_(msg.animPulse);
        buf.m_130130_(msg.tongueId);
        buf.writeBoolean(msg.hasBarrel);
    }

    public static BrainiacStateMessage decode(FriendlyByteBuf buf) {
        // The two integer reads are positional: the first becomes animPulse and the second
        // tongueId, so swapping the writes in encode would silently swap the values on the client.
        return new BrainiacStateMessage(buf.m_130259_(), buf.m_130242_(), buf.m_130242_(), buf.readBoolean());
    }

    public static void handle(BrainiacStateMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Runs only on the client distribution, after being queued off the network thread.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientMorphData.setBrainiacState(msg.player, msg.animPulse, msg.tongueId, msg.hasBarrel)));
        context.setPacketHandled(true);
    }
}
