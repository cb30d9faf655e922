/*
 * Sends the desired winch state, true for latched and false for released, from a client to the
 * server. handle applies it to the sending player through BoundroidAbilities.setLatched on the
 * game thread.
 */
package com.talmetix.acmorph.network;

import com.talmetix.acmorph.server.BoundroidAbilities;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client -> Server: the player asks to latch or release the Boundroid winch. */
public class BoundroidWinchRequestMessage {
    private final boolean latched;

    public BoundroidWinchRequestMessage(boolean latched) {
        this.latched = latched;
    }

    public static void encode(BoundroidWinchRequestMessage msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.latched);
    }

    public static BoundroidWinchRequestMessage decode(FriendlyByteBuf buf) {
        return new BoundroidWinchRequestMessage(buf.readBoolean());
    }

    public static void handle(BoundroidWinchRequestMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            // Without a sending server player there is no one to apply the latch state to, so the
            // request is dropped.
            ServerPlayer sender = context.getSender();
            if (sender != null) {
                BoundroidAbilities.setLatched(sender, msg.latched);
            }
        });
        context.setPacketHandled(true);
    }
}
