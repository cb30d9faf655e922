/*
 * Sends whether a Tripodfish morph player is standing from server to client, where handle stores
 * it through ClientMorphData.setTripodfishStanding on the main thread. The body is the player's id
 * via m_130077_, followed by one boolean.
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
 * Server -> client: a Tripodfish morph player started or stopped standing.
 */
public class TripodfishStateMessage {

    private final UUID player;
    private final boolean standing;

    public TripodfishStateMessage(UUID player, boolean standing) {
        this.player = player;
        this.standing = standing;
    }

    public static void encode(TripodfishStateMessage msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.player);
        buf.writeBoolean(msg.standing);
    }

    public static TripodfishStateMessage decode(FriendlyByteBuf buf) {
        return new TripodfishStateMessage(buf.m_130259_(), buf.readBoolean());
    }

    public static void handle(TripodfishStateMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // The packet is marked handled at once, before the queued update runs; unsafeRunWhenOn
        // skips the update on any side other than Dist.CLIENT.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientMorphData.setTripodfishStanding(msg.player, msg.standing)));
        context.setPacketHandled(true);
    }
}
