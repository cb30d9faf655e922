/*
 * Sends one Gummy Bear state change for a player from the server to clients as a UUID, a code and
 * an extra int. decode reads them in encode's order, and handle forwards all three to
 * ClientMorphData.setGummyBearState on the client's main thread.
 */
package com.talmetix.acmorph.network;

import com.talmetix.acmorph.client.ClientMorphData;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Server -> clients: Gummy Bear pose / state transitions. One packet type
 *  serves all eight: {@code code} picks the state, {@code extra} carries an
 *  additional value for it. */
public class GummyBearStateMessage {
    /** {@code code} constants. */
    public static final int MAUL = 0;
    public static final int SWIPE = 1;
    public static final int POUNCE = 2;
    public static final int BACKSCRATCH = 3;
    public static final int HELD = 4;
    public static final int DIGESTING = 5;
    public static final int SLEEPING = 6;
    public static final int DANCING = 7;

    private final UUID player;
    /**
     * Expected to be one of the eight constants above; neither decode nor handle checks the range,
     * so any other number reaches setGummyBearState as it is.
     */
    private final int code;
    private final int extra;

    public GummyBearStateMessage(UUID player, int code, int extra) {
        this.player = player;
        this.code = code;
        this.extra = extra;
    }

    public static void encode(GummyBearStateMessage msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.player);
        buf.m_130130_(msg.code);
        // extra is written with writeInt, a fixed four bytes, so negative values survive the trip
        // unchanged.
        buf.writeInt(msg.extra);
    }

    public static GummyBearStateMessage decode(FriendlyByteBuf buf) {
        return new GummyBearStateMessage(buf.m_130259_(), buf.m_130242_(), buf.readInt());
    }

    public static void handle(GummyBearStateMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientMorphData.setGummyBearState(msg.player, msg.code, msg.extra)));
        context.setPacketHandled(true);
    }
}
