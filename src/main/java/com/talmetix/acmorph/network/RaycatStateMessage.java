/*
 * Sends a player's Raycat absorption target, as an int entity id, to the client, where
 * ClientMorphData.setRaycatState stores it on the main thread.
 */
package com.talmetix.acmorph.network;

import com.talmetix.acmorph.client.ClientMorphData;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Syncs the Raycat absorption target to clients. */
public class RaycatStateMessage {

    private final UUID player;
    private final int absorbTargetId;

    public RaycatStateMessage(UUID player, int absorbTargetId) {
        this.player = player;
        this.absorbTargetId = absorbTargetId;
    }

    public static void encode(RaycatStateMessage msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.player);
        // encode writes the UUID then the id, and decode reads them in that order. Any new field
        // must be added at the same position on both sides.
        buf.m_130130_(msg.absorbTargetId);
    }

    public static RaycatStateMessage decode(FriendlyByteBuf buf) {
        return new RaycatStateMessage(buf.m_130259_(), buf.m_130242_());
    }

    public static void handle(RaycatStateMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientMorphData.setRaycatState(msg.player, msg.absorbTargetId)));
        // The packet is marked handled right away. The state update runs later, when the main
        // thread runs the queued work.
        context.setPacketHandled(true);
    }
}
