/*
 * Tells clients to start a numbered Licowitch cast animation on a player, or to stop it. The UUID
 * and animation number travel together, and handle chooses between
 * ClientMorphData.stopLicowitchCast and startLicowitchCast on the client's main thread.
 */
package com.talmetix.acmorph.network;

import com.talmetix.acmorph.client.ClientMorphData;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Server -> clients: start one of the Licowitch's cast animations on a
 *  player, or stop whatever is running (STOP). */
public class LicowitchCastAnimationMessage {
    /**
     * Sentinel for stop; real animation numbers must avoid -1, or a start would be read as a stop.
     */
    public static final int STOP = -1;

    private final UUID player;
    private final int which; // cast animation to start, or STOP

    public LicowitchCastAnimationMessage(UUID player, int which) {
        this.player = player;
        this.which = which;
    }

    public static void encode(LicowitchCastAnimationMessage msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.player);
        buf.m_130130_(msg.which);
    }

    public static LicowitchCastAnimationMessage decode(FriendlyByteBuf buf) {
        return new LicowitchCastAnimationMessage(buf.m_130259_(), buf.m_130242_());
    }

    public static void handle(LicowitchCastAnimationMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            // Only the exact value STOP stops; any other number, negative ones included, is passed
            // to startLicowitchCast.
            if (msg.which == STOP) ClientMorphData.stopLicowitchCast(msg.player);
            else ClientMorphData.startLicowitchCast(msg.player, msg.which);
        }));
        context.setPacketHandled(true);
    }
}
