/*
 * Sends one player's flying flag from server to client, where handle stores it through
 * ClientMorphData.setFishFlying on the main thread. encode and decode must handle the player id
 * and then the boolean in that same order.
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
 * Server -> client: a Sweetish Fish morph player started or stopped flying.
 */
public class SweetishFishFlyingMessage {

    private final UUID player;
    private final boolean flying;

    public SweetishFishFlyingMessage(UUID player, boolean flying) {
        this.player = player;
        this.flying = flying;
    }

    public static void encode(SweetishFishFlyingMessage msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.player);
        buf.writeBoolean(msg.flying);
    }

    public static SweetishFishFlyingMessage decode(FriendlyByteBuf buf) {
        return new SweetishFishFlyingMessage(buf.m_130259_(), buf.readBoolean());
    }

    public static void handle(SweetishFishFlyingMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // The update is queued onto the main thread and runs only when on Dist.CLIENT, so the
        // nested lambda never reaches ClientMorphData on a dedicated server.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientMorphData.setFishFlying(msg.player, msg.flying)));
        context.setPacketHandled(true);
    }
}
