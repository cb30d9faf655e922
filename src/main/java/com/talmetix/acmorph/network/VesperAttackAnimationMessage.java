/*
 * Tells clients to start one player's Vesper bite animation. The only payload is the player's
 * UUID, which handle passes to ClientMorphData.startVesperBite on the client's main thread.
 */
package com.talmetix.acmorph.network;

import com.talmetix.acmorph.client.ClientMorphData;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server -> client (broadcast): this player's Vesper bit, so start its bite animation.
 */
public class VesperAttackAnimationMessage {

    private final UUID player;

    public VesperAttackAnimationMessage(UUID player) {
        this.player = player;
    }

    public static void encode(VesperAttackAnimationMessage msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.player);
    }

    public static VesperAttackAnimationMessage decode(FriendlyByteBuf buf) {
        return new VesperAttackAnimationMessage(buf.m_130259_());
    }

    public static void handle(VesperAttackAnimationMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Because of the client-only branch, receiving this message on a server does nothing, yet
        // the packet is still marked handled.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                ClientMorphData.startVesperBite(msg.player)));
        context.setPacketHandled(true);
    }
}
