/*
 * Sends a player's Sweetish Fish beached flag to the client, where ClientMorphData.setFishBeached
 * stores it on the main thread.
 */
package com.talmetix.acmorph.network;

import com.talmetix.acmorph.client.ClientMorphData;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Syncs the Sweetish Fish "beached" state to clients. */
public class SweetishFishBeachedMessage {

    private final UUID player;
    private final boolean beached;

    public SweetishFishBeachedMessage(UUID player, boolean beached) {
        this.player = player;
        this.beached = beached;
    }

    public static void encode(SweetishFishBeachedMessage msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.player);
        // The flag follows the UUID in the buffer, and decode reads the two back in that order. A
        // false value is sent too, so one message type both sets and clears the state.
        buf.writeBoolean(msg.beached);
    }

    public static SweetishFishBeachedMessage decode(FriendlyByteBuf buf) {
        return new SweetishFishBeachedMessage(buf.m_130259_(), buf.readBoolean());
    }

    public static void handle(SweetishFishBeachedMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientMorphData.setFishBeached(msg.player, msg.beached)));
        // The packet is marked handled straight away, before the queued update has run.
        context.setPacketHandled(true);
    }
}
