/*
 * Sends the meter value of one Candicorn mount, keyed by the mount's UUID, from the server to
 * clients, where ClientMorphData.setCandicornMeter stores it on the client. The wire form is the
 * UUID followed by one float.
 */
package com.talmetix.acmorph.network;

import com.talmetix.acmorph.client.ClientMorphData;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Server -> Clients: the Candicorn mount's meter value. */
public class CandicornMeterMessage {
    private final UUID mount;
    /**
     * No clamping or rounding is done in this class, so the client receives exactly the float the
     * server passed to the constructor.
     */
    private final float meter;

    public CandicornMeterMessage(UUID mount, float meter) {
        this.mount = mount;
        this.meter = meter;
    }

    public static void encode(CandicornMeterMessage msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.mount);
        buf.writeFloat(msg.meter);
    }

    public static CandicornMeterMessage decode(FriendlyByteBuf buf) {
        return new CandicornMeterMessage(buf.m_130259_(), buf.readFloat());
    }

    public static void handle(CandicornMeterMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Only the client distribution runs the update; on a server the packet is just marked
        // handled.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientMorphData.setCandicornMeter(msg.mount, msg.meter)));
        context.setPacketHandled(true);
    }
}
