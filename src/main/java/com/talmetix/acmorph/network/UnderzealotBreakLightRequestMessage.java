/*
 * Lets a client ask the server for a Break Light at one block position; handle passes the sending
 * player and the position to UnderzealotAbilities.requestBreakLight on the main thread. The
 * position is the whole body, written with m_130064_ and read back with m_130135_.
 */
package com.talmetix.acmorph.network;

import com.talmetix.acmorph.server.UnderzealotAbilities;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client -> server: ask for a Break Light at the given block position; the
 * server handles the request.
 */
public class UnderzealotBreakLightRequestMessage {

    private final BlockPos pos;

    public UnderzealotBreakLightRequestMessage(BlockPos pos) {
        this.pos = pos;
    }

    public static void encode(UnderzealotBreakLightRequestMessage msg, FriendlyByteBuf buf) {
        buf.m_130064_(msg.pos);
    }

    public static UnderzealotBreakLightRequestMessage decode(FriendlyByteBuf buf) {
        return new UnderzealotBreakLightRequestMessage(buf.m_130135_());
    }

    public static void handle(UnderzealotBreakLightRequestMessage msg,
                               Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            // A missing sender drops the request, and the position is passed on exactly as the
            // client sent it.
            if (sender != null) {
                UnderzealotAbilities.requestBreakLight(sender, msg.pos);
            }
        });
        context.setPacketHandled(true);
    }
}
