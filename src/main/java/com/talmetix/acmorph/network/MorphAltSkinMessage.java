/*
 * Sends a player's chosen alternate skin index and effect item number to every client, which
 * stores them through ClientMorphData.setAltSkin. encode writes the UUID and then the two ints.
 * decode relies on Java's left-to-right argument evaluation to read them back in that order.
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
 * Server -> all clients: replicate a player's active alternate skin and
 * effect item.
 */
public class MorphAltSkinMessage {
    private final UUID player;
    private final int skin;
    private final int effectItem;

    public MorphAltSkinMessage(UUID player, int skin, int effectItem) {
        this.player = player;
        this.skin = skin;
        this.effectItem = effectItem;
    }

    public static void encode(MorphAltSkinMessage msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.player);
        buf.m_130130_(msg.skin);
        buf.m_130130_(msg.effectItem);
    }

    public static MorphAltSkinMessage decode(FriendlyByteBuf buf) {
        // Argument order matters: the first int read is skin and the second is effectItem,
        // matching encode.
        return new MorphAltSkinMessage(buf.m_130259_(), buf.m_130242_(), buf.m_130242_());
    }

    public static void handle(MorphAltSkinMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Runs only on the client dist, after the work has been queued onto the main thread.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
            () -> () -> ClientMorphData.setAltSkin(msg.player, msg.skin, msg.effectItem)));
        context.setPacketHandled(true);
    }
}
