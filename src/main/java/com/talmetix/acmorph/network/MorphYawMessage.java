/*
 * Reports the morphed player's head and body yaw to the server as two floats written and read in
 * the same order. handle passes them to MorphYaws.accept for the sending player on the server main
 * thread.
 */
package com.talmetix.acmorph.network;

import com.talmetix.acmorph.server.MorphYaws;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client → Server: the morphed player's head and body yaw.
 */
public class MorphYawMessage {
    /**
     * Head comes first, then body; changing the order in encode or decode alone would swap the two
     * angles.
     */
    private final float headYaw;
    private final float bodyYaw;

    public MorphYawMessage(float headYaw, float bodyYaw) {
        this.headYaw = headYaw;
        this.bodyYaw = bodyYaw;
    }

    public static void encode(MorphYawMessage msg, FriendlyByteBuf buf) {
        buf.writeFloat(msg.headYaw);
        buf.writeFloat(msg.bodyYaw);
    }

    public static MorphYawMessage decode(FriendlyByteBuf buf) {
        return new MorphYawMessage(buf.readFloat(), buf.readFloat());
    }

    public static void handle(MorphYawMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            // Without a sender there is no player to attach the yaw to.
            if (sender != null) {
                MorphYaws.accept(sender, msg.headYaw, msg.bodyYaw);
            }
        });
        context.setPacketHandled(true);
    }
}
