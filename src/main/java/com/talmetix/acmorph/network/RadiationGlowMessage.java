/*
 * Carries a player UUID, a radiation glow amplifier and a duration to the client, where handle
 * stores them through ClientMorphData.setRadiationGlow on the main thread.
 */
package com.talmetix.acmorph.network;

import com.talmetix.acmorph.client.ClientMorphData;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Server → client: radiation glow amplifier and duration for a player. */
public class RadiationGlowMessage {

    private final UUID player;
    private final int amplifier;
    private final int duration;

    public RadiationGlowMessage(UUID player, int amplifier, int duration) {
        this.player = player;
        this.amplifier = amplifier;
        this.duration = duration;
    }

    public static void encode(RadiationGlowMessage msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.player);
        // Amplifier is shifted up by one on the wire and back down in decode.
        buf.m_130130_(msg.amplifier + 1);
        buf.m_130130_(msg.duration);
    }

    public static RadiationGlowMessage decode(FriendlyByteBuf buf) {
        // The first int read has one subtracted to undo the offset from encode, and the second int
        // is the duration. For example, amplifier 2 is written as 3 and read back as 2, while
        // duration 100 passes unchanged. Swapping the two reads would apply the offset to the
        // wrong value.
        return new RadiationGlowMessage(buf.m_130259_(), buf.m_130242_() - 1, buf.m_130242_());
    }

    public static void handle(RadiationGlowMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientMorphData.setRadiationGlow(msg.player, msg.amplifier, msg.duration)));
        context.setPacketHandled(true);
    }
}
