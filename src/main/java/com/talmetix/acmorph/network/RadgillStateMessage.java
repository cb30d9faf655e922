/*
 * Carries a single player UUID to the client, where handle passes it to
 * ClientMorphData.setRadgillBite on the main thread.
 */
package com.talmetix.acmorph.network;

import com.talmetix.acmorph.client.ClientMorphData;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Syncs a Radgill bite to clients. */
public class RadgillStateMessage {

    private final UUID player;

    public RadgillStateMessage(UUID player) {
        this.player = player;
    }

    public static void encode(RadgillStateMessage msg, FriendlyByteBuf buf) {
        // The UUID is the whole payload, so decode reads exactly this one value back.
        buf.m_130077_(msg.player);
    }

    public static RadgillStateMessage decode(FriendlyByteBuf buf) {
        return new RadgillStateMessage(buf.m_130259_());
    }

    public static void handle(RadgillStateMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // enqueueWork moves the call off the network thread onto the main game thread.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientMorphData.setRadgillBite(msg.player)));
        context.setPacketHandled(true);
    }
}
