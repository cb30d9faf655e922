/*
 * Carries one player's Gum Worm ride state from the server to clients: the player's UUID, a mode,
 * a steer float and two leap tick counts. decode reads the fields back in the order encode wrote
 * them, and handle forwards them unchanged to ClientMorphData.setGumWormRide.
 */
package com.talmetix.acmorph.network;

import com.talmetix.acmorph.client.ClientMorphData;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Server -> clients: a player's Gum Worm ride state — the ride mode, the
 *  steer value and the current / maximum leap ticks. */
public class GumWormRideStateMessage {
    private final UUID player;
    private final int mode;
    private final float steer;
    private final int leapTime;
    private final int maxLeapTime;

    public GumWormRideStateMessage(UUID player, int mode, float steer, int leapTime, int maxLeapTime) {
        this.player = player;
        this.mode = mode;
        this.steer = steer;
        this.leapTime = leapTime;
        this.maxLeapTime = maxLeapTime;
    }

    public static void encode(GumWormRideStateMessage msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.player);
        // mode goes out as a single byte and comes back through readByte, which is signed, so it
        // only round-trips for values from -128 to 127; 200, for example, arrives as -56.
        buf.writeByte(msg.mode);
        buf.writeFloat(msg.steer);
        buf.m_130130_(msg.leapTime);
        buf.m_130130_(msg.maxLeapTime);
    }

    public static GumWormRideStateMessage decode(FriendlyByteBuf buf) {
        return new GumWormRideStateMessage(buf.m_130259_(), buf.readByte(), buf.readFloat(), buf.m_130242_(), buf.m_130242_());
    }

    public static void handle(GumWormRideStateMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // The doubled supplier means ClientMorphData is only touched when running on the client
        // distribution, and enqueueWork moves the update onto the main thread.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientMorphData.setGumWormRide(msg.player, msg.mode, msg.steer,
                        msg.leapTime, msg.maxLeapTime)));
        context.setPacketHandled(true);
    }
}
