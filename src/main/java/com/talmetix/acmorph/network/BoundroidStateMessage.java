/*
 * Pushes one player's Boundroid latch flag and daze tick count from the server to clients, which
 * store them through ClientMorphData.setBoundroidState. The wire layout is the UUID, then the
 * boolean, then the integer, and decode reads them back in exactly that order.
 */
package com.talmetix.acmorph.network;

import com.talmetix.acmorph.client.ClientMorphData;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Server -> Clients: a player's Boundroid latch state and daze timer. */
public class BoundroidStateMessage {
    private final UUID player;
    private final boolean latched;
    private final int dazeTicks;

    public BoundroidStateMessage(UUID player, boolean latched, int dazeTicks) {
        this.player = player;
        this.latched = latched;
        this.dazeTicks = dazeTicks;
    }

    public static void encode(BoundroidStateMessage msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.player);
        buf.writeBoolean(msg.latched);
        buf.m_130130_(msg.dazeTicks);
    }

    public static BoundroidStateMessage decode(FriendlyByteBuf buf) {
        return new BoundroidStateMessage(buf.m_130259_(), buf.readBoolean(), buf.m_130242_());
    }

    public static void handle(BoundroidStateMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // The client-only inner supplier keeps ClientMorphData from being touched on a dedicated
        // server; the handler still marks the packet handled there, so it is consumed either way.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientMorphData.setBoundroidState(msg.player, msg.latched, msg.dazeTicks)));
        context.setPacketHandled(true);
    }
}
