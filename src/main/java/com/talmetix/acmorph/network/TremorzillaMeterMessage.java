/*
 * Carries the meter of a ridden Tremorzilla from server to client for
 * ClientMorphData.setTremorzillaRideMeter, keyed by the mount's id. Its wire layout matches the
 * Tremorsaurus meter message: the m_130077_ id, then one float.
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
 * Server -> client: the meter of a ridden Tremorzilla changed.
 */
public class TremorzillaMeterMessage {

    private final UUID mount;
    private final float meter;

    public TremorzillaMeterMessage(UUID mount, float meter) {
        this.mount = mount;
        this.meter = meter;
    }

    public static void encode(TremorzillaMeterMessage msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.mount);
        buf.writeFloat(msg.meter);
    }

    public static TremorzillaMeterMessage decode(FriendlyByteBuf buf) {
        return new TremorzillaMeterMessage(buf.m_130259_(), buf.readFloat());
    }

    public static void handle(TremorzillaMeterMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // The update is queued for the main thread and runs only on Dist.CLIENT; the nested lambda
        // keeps ClientMorphData off a dedicated server.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientMorphData.setTremorzillaRideMeter(msg.mount, msg.meter)));
        context.setPacketHandled(true);
    }
}
