/*
 * Carries the drive state of a Subterranodon to the client, keyed by the mount's UUID rather than
 * a rider's. The message packs a ridden flag, drive yaw and pitch, strafe and forward inputs, a
 * meter value and three flight flags. handle passes all ten values to
 * ClientMorphData.setSubterranodonRide on the main thread.
 */
package com.talmetix.acmorph.network;

import com.talmetix.acmorph.client.ClientMorphData;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Syncs Subterranodon mount drive state to client. */
public class SubterranodonRideStateMessage {

    private final UUID mount;
    private final boolean ridden;
    private final float driveYaw;
    private final float drivePitch;
    private final float strafe;
    private final float forward;
    private final float meter;
    private final boolean climbing;
    private final boolean descending;
    private final boolean hovering;

    public SubterranodonRideStateMessage(UUID mount, boolean ridden, float driveYaw, float drivePitch,
                                          float strafe, float forward, float meter,
                                          boolean climbing, boolean descending, boolean hovering) {
        this.mount = mount;
        this.ridden = ridden;
        this.driveYaw = driveYaw;
        this.drivePitch = drivePitch;
        this.strafe = strafe;
        this.forward = forward;
        this.meter = meter;
        this.climbing = climbing;
        this.descending = descending;
        this.hovering = hovering;
    }

    /**
     * The layout is the UUID, one boolean, five floats and three booleans, and decode must read
     * them in that order. Because all five floats share a type, a swapped pair would decode
     * without error into the wrong fields.
     */
    public static void encode(SubterranodonRideStateMessage msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.mount);
        buf.writeBoolean(msg.ridden);
        buf.writeFloat(msg.driveYaw);
        buf.writeFloat(msg.drivePitch);
        buf.writeFloat(msg.strafe);
        buf.writeFloat(msg.forward);
        buf.writeFloat(msg.meter);
        buf.writeBoolean(msg.climbing);
        buf.writeBoolean(msg.descending);
        buf.writeBoolean(msg.hovering);
    }

    public static SubterranodonRideStateMessage decode(FriendlyByteBuf buf) {
        return new SubterranodonRideStateMessage(buf.m_130259_(), buf.readBoolean(),
                buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readFloat(),
                buf.readFloat(), buf.readBoolean(), buf.readBoolean(), buf.readBoolean());
    }

    /**
     * Values reach the client in the same order as the constructor, so a new field has to be added
     * to the constructor, encode, decode and this call together.
     */
    public static void handle(SubterranodonRideStateMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientMorphData.setSubterranodonRide(msg.mount, msg.ridden,
                        msg.driveYaw, msg.drivePitch, msg.strafe, msg.forward, msg.meter,
                        msg.climbing, msg.descending, msg.hovering)));
        context.setPacketHandled(true);
    }
}
