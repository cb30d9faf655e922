/*
 * Replicates a morphed player's Notor state to all clients: the scanned entity id, the hologram
 * entity id, whether a hologram is shown and an optional hologram block position. Fields go onto
 * the buffer in declaration order, with a presence flag guarding the position, and decode reads
 * them back in the same order. handle passes all five values to ClientMorphData.setNotorState on
 * the client main thread.
 */
package com.talmetix.acmorph.network;

import com.talmetix.acmorph.client.ClientMorphData;

import java.util.UUID;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server -> all clients replication of Notor state for a single morphed
 * player: the scanned entity id, the hologram entity id, whether a hologram
 * is shown and its optional position.
 */
public class NotorStateMessage {
    private final UUID player;
    private final int scanningId;
    private final int hologramEntityId;
    private final boolean showingHologram;
    /**
     * Null when there is no hologram position. It is set separately from showingHologram, which
     * has its own field on the wire.
     */
    @Nullable private final BlockPos hologramPos;

    public NotorStateMessage(UUID player, int scanningId, int hologramEntityId, boolean showingHologram,
                             @Nullable BlockPos hologramPos) {
        this.player = player;
        this.scanningId = scanningId;
        this.hologramEntityId = hologramEntityId;
        this.showingHologram = showingHologram;
        this.hologramPos = hologramPos;
    }

    public static void encode(NotorStateMessage msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.player);
        buf.m_130130_(msg.scanningId);
        buf.m_130130_(msg.hologramEntityId);
        buf.writeBoolean(msg.showingHologram);
        // The flag tells decode whether a position follows; dropping it would shift every later
        // read.
        buf.writeBoolean(msg.hologramPos != null);
        if (msg.hologramPos != null) {
            buf.m_130064_(msg.hologramPos);
        }
    }

    public static NotorStateMessage decode(FriendlyByteBuf buf) {
        UUID player = buf.m_130259_();
        int scanningId = buf.m_130242_();
        int hologramEntityId = buf.m_130242_();
        boolean showing = buf.readBoolean();
        // False leaves pos null, matching a null hologramPos on the sender.
        BlockPos pos = buf.readBoolean() ? buf.m_130135_() : null;
        return new NotorStateMessage(player, scanningId, hologramEntityId, showing, pos);
    }

    public static void handle(NotorStateMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
            () -> () -> ClientMorphData.setNotorState(msg.player, msg.scanningId,
                msg.hologramEntityId, msg.showingHologram, msg.hologramPos)));
        context.setPacketHandled(true);
    }
}
