/*
 * Carries the meter of a ridden Tremorsaurus from server to client for
 * ClientMorphData.setTremorsaurusRideMeter, keyed by the mount's id rather than a player's. The
 * float is written raw with writeFloat as four bytes, so values arrive unrounded.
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
 * Server -> client: the meter of a ridden Tremorsaurus changed.
 */
public class TremorsaurusMeterMessage {

    private final UUID mount;
    private final float meter;

    public TremorsaurusMeterMessage(UUID mount, float meter) {
        this.mount = mount;
        this.meter = meter;
    }

    public static void encode(TremorsaurusMeterMessage msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.mount);
        buf.writeFloat(msg.meter);
    }

    public static TremorsaurusMeterMessage decode(FriendlyByteBuf buf) {
        // Argument order follows encode: the id comes first, then the float; reading the float
        // first would take its bytes from the id.
        return new TremorsaurusMeterMessage(buf.m_130259_(), buf.readFloat());
    }

    public static void handle(TremorsaurusMeterMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientMorphData.setTremorsaurusRideMeter(msg.mount, msg.meter)));
        context.setPacketHandled(true);
    }
}
