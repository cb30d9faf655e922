/*
 * Broadcasts one player's Gumbeeper state from the server to clients: an attack-charge float, a
 * gumball count and three flags. encode writes the UUID, the float, the count and a flag byte in
 * that order, decode reads them back in the same order, and handle passes all six values to
 * ClientMorphData.setGumbeeperState on the client's main thread.
 */
package com.talmetix.acmorph.network;

import com.talmetix.acmorph.client.ClientMorphData;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Server -> clients: compact Gumbeeper morph state — attack-charge strength,
 *  the gumball count, and the exploding / shooting / charged flags packed
 *  into one byte. */
public class GumbeeperStateMessage {
    private final UUID player;
    private final float attackCharge;
    private final int gumballs;
    private final boolean exploding;
    private final boolean shooting;
    private final boolean charged;

    public GumbeeperStateMessage(UUID player, float attackCharge, int gumballs, boolean exploding, boolean shooting, boolean charged) {
        this.player = player;
        this.attackCharge = attackCharge;
        this.gumballs = gumballs;
        this.exploding = exploding;
        this.shooting = shooting;
        this.charged = charged;
    }

    /**
     * The write order here must match the read order in decode exactly; swapping two writes would
     * shift every later field.
     */
    public static void encode(GumbeeperStateMessage msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.player);
        buf.writeFloat(msg.attackCharge);
        buf.m_130130_(msg.gumballs);
        // exploding is bit 1, shooting bit 2, charged bit 4; shooting and charged without
        // exploding gives 2 | 4 = 6.
        int flags = (msg.exploding ? 1 : 0) | (msg.shooting ? 2 : 0) | (msg.charged ? 4 : 0);
        buf.writeByte(flags);
    }

    public static GumbeeperStateMessage decode(FriendlyByteBuf buf) {
        UUID player = buf.m_130259_();
        float attackCharge = buf.readFloat();
        int gumballs = buf.m_130242_();
        // readByte is signed, but only the three low bits are tested, so the sign does not affect
        // the flags.
        int flags = buf.readByte();
        return new GumbeeperStateMessage(player, attackCharge, gumballs,
                (flags & 1) != 0, (flags & 2) != 0, (flags & 4) != 0);
    }

    public static void handle(GumbeeperStateMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientMorphData.setGumbeeperState(msg.player, msg.attackCharge,
                        msg.gumballs, msg.exploding, msg.shooting, msg.charged)));
        context.setPacketHandled(true);
    }
}
