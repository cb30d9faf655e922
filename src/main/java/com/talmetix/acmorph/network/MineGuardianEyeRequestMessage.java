/*
 * Asks the server to close or open the sender's Mine Guardian eye. One boolean passes through
 * encode and decode, and handle forwards it to MineGuardianAbilities.setEyeClosed for the sending
 * player on the main thread.
 */
package com.talmetix.acmorph.network;

import com.talmetix.acmorph.server.MineGuardianAbilities;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client -> Server: the morphed player requests the Mine Guardian eye to be
 * closed or opened. The server updates the player's eye state.
 */
public class MineGuardianEyeRequestMessage {
    /**
     * True requests the eye closed, false requests it open.
     */
    private final boolean closed;

    public MineGuardianEyeRequestMessage(boolean closed) {
        this.closed = closed;
    }

    public static void encode(MineGuardianEyeRequestMessage msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.closed);
    }

    public static MineGuardianEyeRequestMessage decode(FriendlyByteBuf buf) {
        return new MineGuardianEyeRequestMessage(buf.readBoolean());
    }

    public static void handle(MineGuardianEyeRequestMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            // A packet without a sending player has nobody to apply the change to, so it is
            // dropped.
            if (sender != null) {
                MineGuardianAbilities.setEyeClosed(sender, msg.closed);
            }
        });
        context.setPacketHandled(true);
    }
}
