/*
 * Syncs whether a player's Vesper is hanging. The message is a UUID plus one boolean, written and
 * read in the same order, then stored through ClientMorphData.setVesperHanging on the client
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
 * Server -> client (broadcast): this player's Vesper began / stopped hanging.
 */
public class VesperHangMessage {

    private final UUID player;
    private final boolean hanging;

    public VesperHangMessage(UUID player, boolean hanging) {
        this.player = player;
        this.hanging = hanging;
    }

    /**
     * The boolean is the absolute state rather than a change: the sender sends true to start
     * hanging and false to stop.
     */
    public static void encode(VesperHangMessage msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.player);
        buf.writeBoolean(msg.hanging);
    }

    public static VesperHangMessage decode(FriendlyByteBuf buf) {
        return new VesperHangMessage(buf.m_130259_(), buf.readBoolean());
    }

    public static void handle(VesperHangMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Runs on the main thread, and only on a physical client.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                ClientMorphData.setVesperHanging(msg.player, msg.hanging)));
        context.setPacketHandled(true);
    }
}
