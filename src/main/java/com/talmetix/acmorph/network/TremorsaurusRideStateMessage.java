/*
 * Mirrors a Tremorsaurus's mounted-control state to clients: the mount id, a ridden flag and three
 * floats for yaw, strafe and forward input. encode writes them in constructor order and decode
 * reads them back in that same order. handle forwards all five values unchanged to
 * ClientMorphData.setTremorsaurusRide on the client's main thread.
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
 * Server -> client: mounted-control state for a Tremorsaurus: whether it is
 * ridden, plus the controller's yaw and strafe/forward input.
 */
public class TremorsaurusRideStateMessage {

    private final UUID mount;
    private final boolean ridden;
    private final float driveYaw;
    private final float strafe;
    private final float forward;

    public TremorsaurusRideStateMessage(UUID mount, boolean ridden,
                                         float driveYaw, float strafe, float forward) {
        this.mount = mount;
        this.ridden = ridden;
        this.driveYaw = driveYaw;
        this.strafe = strafe;
        this.forward = forward;
    }

    public static void encode(TremorsaurusRideStateMessage msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.mount);
        buf.writeBoolean(msg.ridden);
        buf.writeFloat(msg.driveYaw);
        buf.writeFloat(msg.strafe);
        buf.writeFloat(msg.forward);
    }

    public static TremorsaurusRideStateMessage decode(FriendlyByteBuf buf) {
        // Java evaluates arguments left to right, so the three readFloat calls fill driveYaw,
        // strafe and forward in that order, matching the three writeFloat calls; after the id and
        // boolean, the body ends with twelve bytes of floats.
        return new TremorsaurusRideStateMessage(buf.m_130259_(), buf.readBoolean(),
                buf.readFloat(), buf.readFloat(), buf.readFloat());
    }

    public static void handle(TremorsaurusRideStateMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientMorphData.setTremorsaurusRide(msg.mount, msg.ridden,
                        msg.driveYaw, msg.strafe, msg.forward)));
        context.setPacketHandled(true);
    }
}
