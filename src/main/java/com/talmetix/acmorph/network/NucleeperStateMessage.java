/*
 * Carries one player's Nucleeper triggered flag, close time, exploding flag and charged flag to
 * the client, where ClientMorphData stores them. encode writes the fields in a fixed order and
 * decode reads them back in that same order, since the bytes carry no field names. handle defers
 * the store to the main thread.
 */
package com.talmetix.acmorph.network;

import com.talmetix.acmorph.client.ClientMorphData;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Syncs Nucleeper triggered/charged/exploding state to clients. */
public class NucleeperStateMessage {

    private final UUID player;
    private final boolean triggered;
    private final int closeTime;
    private final boolean exploding;
    private final boolean charged;

    public NucleeperStateMessage(UUID player, boolean triggered, int closeTime, boolean exploding, boolean charged) {
        this.player = player;
        this.triggered = triggered;
        this.closeTime = closeTime;
        this.exploding = exploding;
        this.charged = charged;
    }

    public static void encode(NucleeperStateMessage msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.player);
        buf.writeBoolean(msg.triggered);
        buf.m_130130_(msg.closeTime);
        buf.writeBoolean(msg.exploding);
        buf.writeBoolean(msg.charged);
    }

    public static NucleeperStateMessage decode(FriendlyByteBuf buf) {
        // Java evaluates constructor arguments left to right, so these reads follow the write
        // order in encode. Reordering either side shifts every later field onto the wrong bytes.
        return new NucleeperStateMessage(buf.m_130259_(), buf.readBoolean(), buf.m_130242_(),
                buf.readBoolean(), buf.readBoolean());
    }

    public static void handle(NucleeperStateMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // The inner supplier is only invoked on the client distribution, so a server never touches
        // ClientMorphData.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientMorphData.setNucleeperState(msg.player, msg.triggered, msg.closeTime, msg.exploding, msg.charged)));
        context.setPacketHandled(true);
    }
}
