/*
 * Carries a player's UUID and three Gum Worm flags, dig, bite and leap, from the server to
 * clients. encode packs the flags into one byte after the UUID, decode unpacks them, and handle
 * passes the result to ClientMorphData.setGumWormState on the client's main thread.
 */
package com.talmetix.acmorph.network;

import com.talmetix.acmorph.client.ClientMorphData;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Server -> clients: a player's Gum Worm dig / bite / leap state, with the
 *  three flags packed into one byte. */
public class GumWormStateMessage {
    private final UUID player;
    private final boolean digging;
    private final boolean biting;
    private final boolean leaping;

    public GumWormStateMessage(UUID player, boolean digging, boolean biting, boolean leaping) {
        this.player = player;
        this.digging = digging;
        this.biting = biting;
        this.leaping = leaping;
    }

    public static void encode(GumWormStateMessage msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.player);
        // Each flag owns one bit: digging 1, biting 2, leaping 4. Digging and leaping with no bite
        // gives 1 | 4 = 5.
        int flags = (msg.digging ? 1 : 0) | (msg.biting ? 2 : 0) | (msg.leaping ? 4 : 0);
        buf.writeByte(flags);
    }

    public static GumWormStateMessage decode(FriendlyByteBuf buf) {
        UUID player = buf.m_130259_();
        int flags = buf.readByte();
        // Each mask tests one bit, so the sign of the byte and any higher bits are ignored; 5
        // decodes to digging and leaping true, biting false.
        return new GumWormStateMessage(player, (flags & 1) != 0, (flags & 2) != 0, (flags & 4) != 0);
    }

    public static void handle(GumWormStateMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientMorphData.setGumWormState(msg.player, msg.digging, msg.biting, msg.leaping)));
        context.setPacketHandled(true);
    }
}
