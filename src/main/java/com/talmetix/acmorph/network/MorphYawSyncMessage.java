/*
 * Relays one player's head and body yaw from the server to all clients, keyed by UUID. encode
 * writes the UUID and then the head and body floats, and decode reads them in that order through
 * the constructor arguments. handle stores them with ClientMorphData.setReplicatedYaw on the
 * client main thread.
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
 * Server → all clients: replicate a morphed player's head and body yaw.
 */
public class MorphYawSyncMessage {
    private final UUID player;
    private final float headYaw;
    private final float bodyYaw;

    public MorphYawSyncMessage(UUID player, float headYaw, float bodyYaw) {
        this.player = player;
        this.headYaw = headYaw;
        this.bodyYaw = bodyYaw;
    }

    public static void encode(MorphYawSyncMessage msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.player);
        buf.writeFloat(msg.headYaw);
        buf.writeFloat(msg.bodyYaw);
    }

    public static MorphYawSyncMessage decode(FriendlyByteBuf buf) {
        // Java evaluates arguments from left to right, so the first float read is headYaw and the
        // second is bodyYaw.
        return new MorphYawSyncMessage(buf.m_130259_(), buf.readFloat(), buf.readFloat());
    }

    public static void handle(MorphYawSyncMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Runs only on the client dist.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
            () -> () -> ClientMorphData.setReplicatedYaw(msg.player, msg.headYaw, msg.bodyYaw)));
        context.setPacketHandled(true);
    }
}
