/*
 * Carries a player's UUID and a Leap charging flag from the server to clients; handle records it
 * with ClientMorphData.setLeapCharging on the client's main thread, keyed by the UUID so each
 * client can hold the state of players other than itself.
 */
package com.talmetix.acmorph.network;

import com.talmetix.acmorph.client.ClientMorphData;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Server -> clients: a player's Leap charge start/stop, relayed to every
 *  client. */
public class LeapChargeMessage {
    private final UUID player;
    private final boolean charging;

    public LeapChargeMessage(UUID player, boolean charging) {
        this.player = player;
        this.charging = charging;
    }

    public static void encode(LeapChargeMessage msg, FriendlyByteBuf buf) {
        // The UUID goes first, then the flag; decode reads them in that order.
        buf.m_130077_(msg.player);
        buf.writeBoolean(msg.charging);
    }

    public static LeapChargeMessage decode(FriendlyByteBuf buf) {
        return new LeapChargeMessage(buf.m_130259_(), buf.readBoolean());
    }

    public static void handle(LeapChargeMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientMorphData.setLeapCharging(msg.player, msg.charging)));
        context.setPacketHandled(true);
    }
}
