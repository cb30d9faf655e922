/*
 * Broadcasts a morphed player's Vallumraptor animation pulse and its leaping/relaxed flags. The
 * fields are serialized in a fixed order and applied to ClientMorphData on the client's main
 * thread.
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
 * Server -> client (broadcast): animation pulse plus leaping / relaxed state
 * of a morphed Vallumraptor player.
 */
public class VallumraptorStateMessage {

    private final UUID player;
    private final int animPulse;
    private final boolean leaping;
    private final boolean relaxed;

    public VallumraptorStateMessage(UUID player, int animPulse, boolean leaping, boolean relaxed) {
        this.player = player;
        this.animPulse = animPulse;
        this.leaping = leaping;
        this.relaxed = relaxed;
    }

    public static void encode(VallumraptorStateMessage msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.player);
        // Only the low 8 bits of animPulse are sent, and readByte sign-extends them, so values
        // must stay within -128..127. For example, 200 would decode as -56.
        buf.writeByte(msg.animPulse);
        buf.writeBoolean(msg.leaping);
        buf.writeBoolean(msg.relaxed);
    }

    public static VallumraptorStateMessage decode(FriendlyByteBuf buf) {
        return new VallumraptorStateMessage(buf.m_130259_(), buf.readByte(), buf.readBoolean(), buf.readBoolean());
    }

    public static void handle(VallumraptorStateMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // The update is deferred to the main thread and runs only on a physical client.
        // Client-only state is therefore never changed from a network thread or on a server.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                ClientMorphData.setVallumraptorState(msg.player, msg.animPulse, msg.leaping, msg.relaxed)));
        context.setPacketHandled(true);
    }
}
