/*
 * Carries a mount's ride state from the server to clients. encode and decode handle the mount id,
 * the ridden flag, the drive yaw and the rider's strafe/forward input in one fixed order. handle
 * then passes the decoded values to ClientMorphData on the client's main thread.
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
 * Server -> client: riding state of a Vallumraptor mount.
 * {@link #driveYaw} is the mount's driven facing, {@link #strafe}/{@link #forward}
 * the rider's movement input.
 */
public class VallumraptorRideStateMessage {

    private final UUID mount;
    private final boolean ridden;
    private final float driveYaw;
    private final float strafe;
    private final float forward;

    public VallumraptorRideStateMessage(UUID mount, boolean ridden, float driveYaw, float strafe, float forward) {
        this.mount = mount;
        this.ridden = ridden;
        this.driveYaw = driveYaw;
        this.strafe = strafe;
        this.forward = forward;
    }

    /**
     * The order of these writes is the wire format, and decode reads the fields back by position.
     * Reordering or adding a field must change both methods together.
     */
    public static void encode(VallumraptorRideStateMessage msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.mount);
        buf.writeBoolean(msg.ridden);
        buf.writeFloat(msg.driveYaw);
        buf.writeFloat(msg.strafe);
        buf.writeFloat(msg.forward);
    }

    public static VallumraptorRideStateMessage decode(FriendlyByteBuf buf) {
        return new VallumraptorRideStateMessage(buf.m_130259_(), buf.readBoolean(), buf.readFloat(), buf.readFloat(), buf.readFloat());
    }

    public static void handle(VallumraptorRideStateMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // enqueueWork moves the work onto the main game thread, because network handlers run off
        // it. The nested supplier runs only on a physical client, so ClientMorphData is never
        // touched on a dedicated server.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                ClientMorphData.setVallumraptorRide(msg.mount, msg.ridden, msg.driveYaw, msg.strafe, msg.forward)));
        context.setPacketHandled(true);
    }
}
