/*
 * Mirrors a Tremorzilla's mounted-control state to clients: the mount id, a ridden flag and four
 * floats for yaw, strafe, forward input and pitch. encode and decode share one field order, and
 * handle forwards all six values to ClientMorphData.setTremorzillaRide on the client's main
 * thread.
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
 * Server -> client: mounted-control state for a Tremorzilla: whether it is
 * ridden, plus the controller's yaw, strafe/forward input and pitch.
 */
public class TremorzillaRideStateMessage {

    private final UUID mount;
    private final boolean ridden;
    private final float driveYaw;
    private final float strafe;
    private final float forward;
    private final float pitch;

    public TremorzillaRideStateMessage(UUID mount, boolean ridden,
                                        float driveYaw, float strafe, float forward, float pitch) {
        this.mount = mount;
        this.ridden = ridden;
        this.driveYaw = driveYaw;
        this.strafe = strafe;
        this.forward = forward;
        this.pitch = pitch;
    }

    public static void encode(TremorzillaRideStateMessage msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.mount);
        buf.writeBoolean(msg.ridden);
        buf.writeFloat(msg.driveYaw);
        buf.writeFloat(msg.strafe);
        buf.writeFloat(msg.forward);
        // pitch comes last, after the three floats the Tremorsaurus ride message also carries, so
        // this layout is that message's layout plus four trailing bytes.
        buf.writeFloat(msg.pitch);
    }

    public static TremorzillaRideStateMessage decode(FriendlyByteBuf buf) {
        // The four readFloat calls run left to right and so fill driveYaw, strafe, forward and
        // pitch in that order, matching encode.
        return new TremorzillaRideStateMessage(buf.m_130259_(), buf.readBoolean(),
                buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readFloat());
    }

    public static void handle(TremorzillaRideStateMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientMorphData.setTremorzillaRide(msg.mount, msg.ridden,
                        msg.driveYaw, msg.strafe, msg.forward, msg.pitch)));
        context.setPacketHandled(true);
    }
}
