/*
 * Tells the server whether the morphed player is holding the Mine Guardian explode input. The
 * single boolean is written and read back as-is, and handle applies it to the sender through
 * MineGuardianAbilities on the server main thread.
 */
package com.talmetix.acmorph.network;

import com.talmetix.acmorph.server.MineGuardianAbilities;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client -> Server: whether the morphed player holds the Mine Guardian
 * explode input. The server updates the player's explode-held state.
 */
public class MineGuardianExplodeRequestMessage {
    /**
     * True while the input is down and false once it is released.
     */
    private final boolean held;

    public MineGuardianExplodeRequestMessage(boolean held) {
        this.held = held;
    }

    public static void encode(MineGuardianExplodeRequestMessage msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.held);
    }

    public static MineGuardianExplodeRequestMessage decode(FriendlyByteBuf buf) {
        return new MineGuardianExplodeRequestMessage(buf.readBoolean());
    }

    public static void handle(MineGuardianExplodeRequestMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            // Skipped when the packet has no sending player.
            if (sender != null) {
                MineGuardianAbilities.setExplodeHeld(sender, msg.held);
            }
        });
        context.setPacketHandled(true);
    }
}
