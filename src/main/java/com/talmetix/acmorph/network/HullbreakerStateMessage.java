/*
 * Sends a player's Hullbreaker animation number and interested flag from the server to clients.
 * encode writes the UUID, the animation, then the flag; decode reads them back in that order;
 * handle passes them to ClientMorphData.setHullbreakerState on the client's main thread.
 */
package com.talmetix.acmorph.network;

import com.talmetix.acmorph.client.ClientMorphData;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Server -> clients: a player's Hullbreaker animation and whether it is
 *  interested. */
public class HullbreakerStateMessage {
    private final UUID player;
    private final int anim;
    private final boolean interested;

    public HullbreakerStateMessage(UUID player, int anim, boolean interested) {
        this.player = player;
        this.anim = anim;
        this.interested = interested;
    }

    public static void encode(HullbreakerStateMessage msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.player);
        // No range check is made on anim here or in decode; whatever int the server sends reaches
        // setHullbreakerState.
        buf.m_130130_(msg.anim);
        buf.writeBoolean(msg.interested);
    }

    public static HullbreakerStateMessage decode(FriendlyByteBuf buf) {
        return new HullbreakerStateMessage(buf.m_130259_(), buf.m_130242_(), buf.readBoolean());
    }

    public static void handle(HullbreakerStateMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // The nested supplier keeps ClientMorphData from being loaded unless running on the
        // client.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientMorphData.setHullbreakerState(msg.player, msg.anim, msg.interested)));
        context.setPacketHandled(true);
    }
}
