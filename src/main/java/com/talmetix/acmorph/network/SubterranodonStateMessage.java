/*
 * Sends a player's Subterranodon attack pulse, flying flag and meter value to the client, where
 * ClientMorphData.setSubterranodonState stores them on the main thread.
 */
package com.talmetix.acmorph.network;

import com.talmetix.acmorph.client.ClientMorphData;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Syncs Subterranodon attack pulse, flight state and meter to clients. */
public class SubterranodonStateMessage {

    private final UUID player;
    private final boolean attackPulse;
    private final boolean flying;
    private final float meter;

    public SubterranodonStateMessage(UUID player, boolean attackPulse, boolean flying, float meter) {
        this.player = player;
        this.attackPulse = attackPulse;
        this.flying = flying;
        this.meter = meter;
    }

    public static void encode(SubterranodonStateMessage msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.player);
        buf.writeBoolean(msg.attackPulse);
        buf.writeBoolean(msg.flying);
        // The two booleans come first and the float last. decode reads attackPulse then flying, so
        // swapping the writes would swap the two flags on the client with no error.
        buf.writeFloat(msg.meter);
    }

    public static SubterranodonStateMessage decode(FriendlyByteBuf buf) {
        return new SubterranodonStateMessage(buf.m_130259_(), buf.readBoolean(), buf.readBoolean(), buf.readFloat());
    }

    public static void handle(SubterranodonStateMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Queuing the update keeps the client store off the network thread. setPacketHandled below
        // runs before that update does.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientMorphData.setSubterranodonState(msg.player, msg.attackPulse, msg.flying, msg.meter)));
        context.setPacketHandled(true);
    }
}
