/*
 * Sends one boolean from a client to the server saying whether the sender holds the Gumbeeper's
 * Explode. handle applies it through GumbeeperAbilities.setExplodeHeld for the sending player.
 */
package com.talmetix.acmorph.network;

import com.talmetix.acmorph.server.GumbeeperAbilities;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client -> server: whether the sender is holding the Gumbeeper's Explode. */
public class GumbeeperExplodeRequestMessage {
    private final boolean held;

    public GumbeeperExplodeRequestMessage(boolean held) { this.held = held; }

    public static void encode(GumbeeperExplodeRequestMessage msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.held);
    }

    public static GumbeeperExplodeRequestMessage decode(FriendlyByteBuf buf) {
        return new GumbeeperExplodeRequestMessage(buf.readBoolean());
    }

    public static void handle(GumbeeperExplodeRequestMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // The call is queued onto the server thread with enqueueWork and skipped when the context
        // has no sender; the packet is marked handled right away, before that queued work runs.
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player != null) GumbeeperAbilities.setExplodeHeld(player, msg.held);
        });
        context.setPacketHandled(true);
    }
}
