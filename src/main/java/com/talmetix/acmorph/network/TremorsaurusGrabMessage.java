package com.talmetix.acmorph.network;

import com.talmetix.acmorph.client.ClientMorphData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server -> client (the held player only): a Tremorsaurus holds this player in its jaws at the
 * given jaw position, or has let go. A release carries a zero position, which the client ignores.
 */
public class TremorsaurusGrabMessage {

    private final boolean active;
    private final double jawX;
    private final double jawY;
    private final double jawZ;

    public TremorsaurusGrabMessage(boolean active, double jawX, double jawY, double jawZ) {
        this.active = active;
        this.jawX = jawX;
        this.jawY = jawY;
        this.jawZ = jawZ;
    }

    /**
     * The flag goes first, then the jaw's x, y and z, and decode depends on this order.
     */
    public static void encode(TremorsaurusGrabMessage msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.active);
        buf.writeDouble(msg.jawX);
        buf.writeDouble(msg.jawY);
        buf.writeDouble(msg.jawZ);
    }

    public static TremorsaurusGrabMessage decode(FriendlyByteBuf buf) {
        return new TremorsaurusGrabMessage(buf.readBoolean(),
                buf.readDouble(), buf.readDouble(), buf.readDouble());
    }

    /**
     * Queued to the main thread. DistExecutor skips the ClientMorphData call outside the client,
     * and the packet is marked handled either way.
     */
    public static void handle(TremorsaurusGrabMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                ClientMorphData.setTremorsaurusGrab(msg.active, msg.jawX, msg.jawY, msg.jawZ)));
        context.setPacketHandled(true);
    }
}
