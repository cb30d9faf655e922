/*
 * Relays a player's Teletor weapon id from server to client, where handle passes it to
 * ClientMorphData.setTeletorState on the main thread. After the player's id, the weapon id goes
 * out as an int through m_130130_ and comes back through m_130242_.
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
 * Server -> client: a player's active Teletor weapon changed.
 */
public class TeletorStateMessage {

    private final UUID player;
    private final int weaponId;

    public TeletorStateMessage(UUID player, int weaponId) {
        this.player = player;
        this.weaponId = weaponId;
    }

    public static void encode(TeletorStateMessage msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.player);
        buf.m_130130_(msg.weaponId);
    }

    public static TeletorStateMessage decode(FriendlyByteBuf buf) {
        return new TeletorStateMessage(buf.m_130259_(), buf.m_130242_());
    }

    public static void handle(TeletorStateMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Queued work runs only on Dist.CLIENT; the packet is marked handled straight away, before
        // the queued update runs.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientMorphData.setTeletorState(msg.player, msg.weaponId)));
        context.setPacketHandled(true);
    }
}
