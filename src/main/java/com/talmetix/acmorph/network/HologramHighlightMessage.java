/*
 * Tells clients to highlight one entity, named by its int id, for a number of ticks. Both ints
 * travel in the same form, entity id first, and handle gives them to
 * ClientMorphData.setHologramHighlight on the client's main thread.
 */
package com.talmetix.acmorph.network;

import com.talmetix.acmorph.client.ClientMorphData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Server -> clients: highlight the entity with the given id for a number
 *  of ticks. */
public class HologramHighlightMessage {
    private final int entityId;
    private final int durationTicks;

    public HologramHighlightMessage(int entityId, int durationTicks) {
        this.entityId = entityId;
        this.durationTicks = durationTicks;
    }

    public static void encode(HologramHighlightMessage msg, FriendlyByteBuf buf) {
        // There is no player UUID here: the target is picked by entity id alone, and decode must
        // read the two values in this same order.
        buf.m_130130_(msg.entityId);
        buf.m_130130_(msg.durationTicks);
    }

    public static HologramHighlightMessage decode(FriendlyByteBuf buf) {
        return new HologramHighlightMessage(buf.m_130242_(), buf.m_130242_());
    }

    public static void handle(HologramHighlightMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientMorphData.setHologramHighlight(msg.entityId, msg.durationTicks)));
        context.setPacketHandled(true);
    }
}
