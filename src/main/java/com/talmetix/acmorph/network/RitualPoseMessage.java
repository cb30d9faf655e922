/*
 * Carries a player's ritual pose and a victim entity id to the client, where
 * ClientMorphData.setRitualPose stores them on the main thread.
 */
package com.talmetix.acmorph.network;

import com.talmetix.acmorph.client.ClientMorphData;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Syncs a Ritual pose for a player, together with the victim's entity id, to clients. */
public class RitualPoseMessage {

    private final UUID player;
    private final int pose;
    private final int victimId;

    public RitualPoseMessage(UUID player, int pose, int victimId) {
        this.player = player;
        this.pose = pose;
        this.victimId = victimId;
    }

    public static void encode(RitualPoseMessage msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.player);
        // Only the low eight bits of pose are written, and decode reads them back as a signed
        // byte. Poses must therefore lie in -128 to 127: a pose of 200 would arrive as -56.
        buf.writeByte(msg.pose);
        // victimId goes as a fixed four-byte int, so any int value round-trips.
        buf.writeInt(msg.victimId);
    }

    public static RitualPoseMessage decode(FriendlyByteBuf buf) {
        return new RitualPoseMessage(buf.m_130259_(), buf.readByte(), buf.readInt());
    }

    public static void handle(RitualPoseMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientMorphData.setRitualPose(msg.player, msg.pose, msg.victimId)));
        context.setPacketHandled(true);
    }
}
