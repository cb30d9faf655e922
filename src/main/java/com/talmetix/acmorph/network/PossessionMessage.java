/*
 * Tells a client that a possession by the given player has changed strength or has ended, and
 * applies the change through ClientPossession on the main thread.
 */
package com.talmetix.acmorph.network;

import com.talmetix.acmorph.client.ClientPossession;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class PossessionMessage {
    private final UUID possessor;
    private final float strength;
    private final boolean ended;

    public PossessionMessage(UUID possessor, float strength, boolean ended) {
        this.possessor = possessor;
        this.strength = strength;
        this.ended = ended;
    }

    public static void encode(PossessionMessage msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.possessor);
        buf.writeFloat(msg.strength);
        buf.writeBoolean(msg.ended);
    }

    /**
     * All three fields are always read, even when ended is set, so the byte layout never depends
     * on the flag.
     */
    public static PossessionMessage decode(FriendlyByteBuf buf) {
        return new PossessionMessage(buf.m_130259_(), buf.readFloat(), buf.readBoolean());
    }

    public static void handle(PossessionMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> {
                    // An ended message calls end(true) and ignores possessor and strength. Any
                    // other message passes both to update.
                    if (msg.ended) ClientPossession.end(true);
                    else ClientPossession.update(msg.possessor, msg.strength);
                }));
        context.setPacketHandled(true);
    }
}
