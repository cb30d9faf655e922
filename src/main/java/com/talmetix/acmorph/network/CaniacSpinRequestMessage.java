/*
 * Sends whether the player is holding the spin key from a client to the server, where handle
 * records it for the sending player through CaniacAbilities.setSpinHeld on the game thread.
 */
package com.talmetix.acmorph.network;

import com.talmetix.acmorph.server.CaniacAbilities;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client -> Server: the player started/stopped holding the spin key. */
public class CaniacSpinRequestMessage {
    private final boolean spinning;

    public CaniacSpinRequestMessage(boolean spinning) {
        this.spinning = spinning;
    }

    public static void encode(CaniacSpinRequestMessage msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.spinning);
    }

    public static CaniacSpinRequestMessage decode(FriendlyByteBuf buf) {
        return new CaniacSpinRequestMessage(buf.readBoolean());
    }

    public static void handle(CaniacSpinRequestMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            // Packets without a sending server player are dropped, so only a connected player's
            // spin state can change.
            ServerPlayer sender = context.getSender();
            if (sender != null) {
                CaniacAbilities.setSpinHeld(sender, msg.spinning);
            }
        });
        context.setPacketHandled(true);
    }
}
