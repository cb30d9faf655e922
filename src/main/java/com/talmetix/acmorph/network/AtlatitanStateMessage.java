/*
 * Sends one player's Atlatitan animation pulse, meter value and optional eating block position
 * from the server to clients, where handle forwards them to ClientMorphData.setAtlatitanState on
 * the client. The position travels behind a boolean presence flag, so encode and decode must keep
 * that flag right after the meter and before the position.
 */
package com.talmetix.acmorph.network;

import com.talmetix.acmorph.client.ClientMorphData;

import java.util.UUID;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server -> Clients: one player's Atlatitan animation pulse and meter, plus the position of the
 * block being eaten, if any.
 */
public class AtlatitanStateMessage {

    private final UUID player;
    private final int animPulse;
    private final float meter;
    /** The block being eaten; optional on the wire (preceded by a presence flag). */
    @Nullable
    private final BlockPos eatingPos;

    public AtlatitanStateMessage(UUID player, int animPulse, float meter, @Nullable BlockPos eatingPos) {
        this.player = player;
        this.animPulse = animPulse;
        this.meter = meter;
        this.eatingPos = eatingPos;
    }

    public static void encode(AtlatitanStateMessage msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.player);
        buf.m_130130_(msg.animPulse);
        buf.writeFloat(msg.meter);
        // The flag is written even when there is no position: a null eatingPos costs one boolean
        // and no position bytes, and decode relies on the flag to know whether a position follows.
        buf.writeBoolean(msg.eatingPos != null);
        if (msg.eatingPos != null) {
            buf.m_130064_(msg.eatingPos);
        }
    }

    public static AtlatitanStateMessage decode(FriendlyByteBuf buf) {
        UUID player = buf.m_130259_();
        int animPulse = buf.m_130242_();
        float meter = buf.readFloat();
        // Reading the flag first and only then the position mirrors encode; a message built with a
        // null eatingPos decodes with the flag false and yields null again.
        BlockPos eatingPos = buf.readBoolean() ? buf.m_130135_() : null;
        return new AtlatitanStateMessage(player, animPulse, meter, eatingPos);
    }

    public static void handle(AtlatitanStateMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // eatingPos may still be null when it reaches ClientMorphData, and the update runs only on
        // the client distribution.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientMorphData.setAtlatitanState(msg.player, msg.animPulse, msg.meter, msg.eatingPos)));
        context.setPacketHandled(true);
    }
}
