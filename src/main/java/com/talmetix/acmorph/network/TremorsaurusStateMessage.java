/*
 * Sends a Tremorsaurus morph player's animation pulse, meter and held mob id from server to
 * client, where handle passes them to ClientMorphData.setTremorsaurusState on the main thread.
 * Both ints go through m_130130_ and are read back through m_130242_, with the float between them.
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
 * Server -> client: visual state for a Tremorsaurus morph player: an
 * animation pulse counter, the meter and the id of the held mob.
 */
public class TremorsaurusStateMessage {

    private final UUID player;
    private final int animPulse;
    private final float meter;
    private final int heldMobId;

    public TremorsaurusStateMessage(UUID player, int animPulse, float meter, int heldMobId) {
        this.player = player;
        this.animPulse = animPulse;
        this.meter = meter;
        this.heldMobId = heldMobId;
    }

    public static void encode(TremorsaurusStateMessage msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.player);
        buf.m_130130_(msg.animPulse);
        buf.writeFloat(msg.meter);
        buf.m_130130_(msg.heldMobId);
    }

    public static TremorsaurusStateMessage decode(FriendlyByteBuf buf) {
        // The reads interleave exactly as encode wrote: m_130242_ for animPulse, readFloat for
        // meter, then m_130242_ again for heldMobId; swapping the two int positions would silently
        // give each field the other's value.
        return new TremorsaurusStateMessage(buf.m_130259_(), buf.m_130242_(),
                buf.readFloat(), buf.m_130242_());
    }

    public static void handle(TremorsaurusStateMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientMorphData.setTremorsaurusState(msg.player, msg.animPulse,
                        msg.meter, msg.heldMobId)));
        context.setPacketHandled(true);
    }
}
