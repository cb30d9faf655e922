/*
 * Broadcasts a player's active morph as the UUID, the creature id string and a gummy colour int,
 * in that order on the wire. The client turns the id back into a MorphType with MorphType.byId and
 * stores the morph with ClientMorphData.setMorph on its main thread.
 */
package com.talmetix.acmorph.network;

import com.talmetix.acmorph.MorphType;
import com.talmetix.acmorph.client.ClientMorphData;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server → all clients: set a player's active morph.
 */
public class MorphSyncMessage {
    private final UUID player;
    /**
     * Sent as the string id rather than the enum, so the receiver resolves it with MorphType.byId.
     */
    private final String creatureId;
    private final int gummyColor;

    public MorphSyncMessage(UUID player, String creatureId, int gummyColor) {
        this.player = player;
        this.creatureId = creatureId;
        this.gummyColor = gummyColor;
    }

    public static void encode(MorphSyncMessage msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.player);
        buf.m_130070_(msg.creatureId);
        buf.m_130130_(msg.gummyColor);
    }

    public static MorphSyncMessage decode(FriendlyByteBuf buf) {
        // Reads the UUID, the id and the colour from left to right, the order in which encode
        // wrote them.
        return new MorphSyncMessage(buf.m_130259_(), buf.m_130277_(), buf.m_130242_());
    }

    public static void handle(MorphSyncMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
            () -> () -> ClientMorphData.setMorph(msg.player, MorphType.byId(msg.creatureId), msg.gummyColor)));
        context.setPacketHandled(true);
    }
}
