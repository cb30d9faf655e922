/*
 * Tells clients which attack animation a player's Watcher should play. The message holds the
 * player's UUID and an int selector, serialized in order and passed to
 * ClientMorphData.startWatcherAttack on the client's main thread.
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
 * Server -> client (broadcast): this player's Watcher attacked, so play the
 * given attack animation.
 */
public class WatcherAttackAnimationMessage {

    private final UUID player;
    private final int which;

    public WatcherAttackAnimationMessage(UUID player, int which) {
        this.player = player;
        this.which = which;
    }

    public static void encode(WatcherAttackAnimationMessage msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.player);
        // Unlike the other fields in these messages, which is written with m_130130_ and read back
        // by m_130242_ in decode, so those two calls must stay matched.
        buf.m_130130_(msg.which);
    }

    public static WatcherAttackAnimationMessage decode(FriendlyByteBuf buf) {
        return new WatcherAttackAnimationMessage(buf.m_130259_(), buf.m_130242_());
    }

    public static void handle(WatcherAttackAnimationMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // No range check happens here; the selector is passed on exactly as received.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                ClientMorphData.startWatcherAttack(msg.player, msg.which)));
        context.setPacketHandled(true);
    }
}
