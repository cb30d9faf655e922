/*
 * Carries a player's Relicheirus animation pulse and held mob id to the client, handing both to
 * ClientMorphData.setRelicheirusState on the main thread. The two ints are written and read in the
 * same order, pulse first.
 */
package com.talmetix.acmorph.network;

import com.talmetix.acmorph.client.ClientMorphData;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Syncs Relicheirus state (animation pulse + held mob) to clients. */
public class RelicheirusStateMessage {

    private final UUID player;
    private final int animPulse;
    private final int heldMobId;

    public RelicheirusStateMessage(UUID player, int animPulse, int heldMobId) {
        this.player = player;
        this.animPulse = animPulse;
        this.heldMobId = heldMobId;
    }

    public static void encode(RelicheirusStateMessage msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.player);
        buf.m_130130_(msg.animPulse);
        buf.m_130130_(msg.heldMobId);
    }

    public static RelicheirusStateMessage decode(FriendlyByteBuf buf) {
        // Both reads use the same call, so only their order tells the pulse from the mob id.
        // Swapping the writes in encode would silently exchange the two values on the client.
        return new RelicheirusStateMessage(buf.m_130259_(), buf.m_130242_(), buf.m_130242_());
    }

    public static void handle(RelicheirusStateMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientMorphData.setRelicheirusState(msg.player, msg.animPulse, msg.heldMobId)));
        context.setPacketHandled(true);
    }
}
