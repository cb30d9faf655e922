/*
 * Sets or clears a player's stunned flag on the client. The message carries the UUID and the flag,
 * and handle stores them through ClientMorphData.setStunned on the main thread.
 */
package com.talmetix.acmorph.network;

import com.talmetix.acmorph.client.ClientMorphData;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class StunMessage {
    private final UUID player;
    private final boolean stunned;

    public StunMessage(UUID player, boolean stunned) {
        this.player = player;
        this.stunned = stunned;
    }

    public static void encode(StunMessage msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.player);
        buf.writeBoolean(msg.stunned);
    }

    public static StunMessage decode(FriendlyByteBuf buf) {
        // decode reads the UUID then the boolean, matching encode. Both true and false are sent,
        // so the same message both starts and ends a stun.
        return new StunMessage(buf.m_130259_(), buf.readBoolean());
    }

    public static void handle(StunMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientMorphData.setStunned(msg.player, msg.stunned)));
        context.setPacketHandled(true);
    }
}
