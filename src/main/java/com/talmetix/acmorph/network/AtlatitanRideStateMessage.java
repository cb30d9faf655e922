/*
 * Carries the ride state of one Atlatitan mount from the server to clients: a ridden flag, drive
 * yaw, strafe and forward input, pitch and an integer rideable time. encode writes the seven
 * fields in a fixed order, and decode reads them back in that same order, so adding or reordering
 * a field means changing both together. handle queues the update and, only on the client
 * distribution, passes all fields to ClientMorphData.setAtlatitanRide keyed by the mount's UUID.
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
 * Server -> Clients: Atlatitan ride state for {@code mount} — whether it is ridden, the drive yaw,
 * strafe/forward input, pitch and the remaining rideable time.
 */
public class AtlatitanRideStateMessage {
    private final UUID mount;
    private final boolean ridden;
    private final float driveYaw;
    private final float strafe;
    private final float forward;
    private final float pitch;
    private final int rideableFor;

    public AtlatitanRideStateMessage(UUID mount, boolean ridden, float driveYaw,
                                     float strafe, float forward, float pitch, int rideableFor) {
        this.mount = mount;
        this.ridden = ridden;
        this.driveYaw = driveYaw;
        this.strafe = strafe;
        this.forward = forward;
        this.pitch = pitch;
        this.rideableFor = rideableFor;
    }

    public static void encode(AtlatitanRideStateMessage msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.mount);
        buf.writeBoolean(msg.ridden);
        buf.writeFloat(msg.driveYaw);
        buf.writeFloat(msg.strafe);
        buf.writeFloat(msg.forward);
        buf.writeFloat(msg.pitch);
        buf.m_130130_(msg.rideableFor);
    }

    public static AtlatitanRideStateMessage decode(FriendlyByteBuf buf) {
        // Java evaluates arguments left to right, so the four readFloat calls fill driveYaw,
        // strafe, forward and pitch in that order, matching the writes in encode.
        return new AtlatitanRideStateMessage(buf.m_130259_(), buf.readBoolean(),
                buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.m_130242_());
    }

    public static void handle(AtlatitanRideStateMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // The nested supplier keeps the ClientMorphData reference from being resolved on a
        // dedicated server; there the packet is still marked handled but nothing runs.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientMorphData.setAtlatitanRide(msg.mount, msg.ridden, msg.driveYaw,
                        msg.strafe, msg.forward, msg.pitch, msg.rideableFor)));
        context.setPacketHandled(true);
    }
}
