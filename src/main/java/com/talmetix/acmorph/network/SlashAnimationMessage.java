/*
 * Tells clients that a player started a slash swing and which side it was on, and starts it
 * through ClientMorphData.startSlash on the main thread.
 */
package com.talmetix.acmorph.network;

import com.talmetix.acmorph.client.ClientMorphData;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Syncs a slash swing to clients for animation. */
public class SlashAnimationMessage {

    private final UUID player;
    /** True for a left swing, false for a right swing. */
    private final boolean left;

    public SlashAnimationMessage(UUID player, boolean left) {
        this.player = player;
        this.left = left;
    }

    public static void encode(SlashAnimationMessage msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.player);
        // The side travels as one boolean after the UUID, and decode reads the two back in that
        // order.
        buf.writeBoolean(msg.left);
    }

    public static SlashAnimationMessage decode(FriendlyByteBuf buf) {
        return new SlashAnimationMessage(buf.m_130259_(), buf.readBoolean());
    }

    public static void handle(SlashAnimationMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // unsafeRunWhenOn takes a doubly nested supplier. Only the inner runnable is invoked, and
        // only on the client.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientMorphData.startSlash(msg.player, msg.left)));
        context.setPacketHandled(true);
    }
}
