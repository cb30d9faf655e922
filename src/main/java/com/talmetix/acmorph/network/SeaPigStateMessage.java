/*
 * Carries a player's Sea Pig meal item stack to the client, where handle passes it to
 * ClientMorphData.setSeaPigMeal on the main thread.
 */
package com.talmetix.acmorph.network;

import com.talmetix.acmorph.client.ClientMorphData;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Syncs the Sea Pig's currently-held meal to clients. */
public class SeaPigStateMessage {

    private final UUID player;
    private final ItemStack meal;

    public SeaPigStateMessage(UUID player, ItemStack meal) {
        this.player = player;
        this.meal = meal;
    }

    public static void encode(SeaPigStateMessage msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.player);
        // The stack is written after the UUID, and decode rebuilds it from the buffer. The client
        // therefore receives a stack object built from bytes, not the server's instance.
        buf.m_130055_(msg.meal);
    }

    public static SeaPigStateMessage decode(FriendlyByteBuf buf) {
        return new SeaPigStateMessage(buf.m_130259_(), buf.m_130267_());
    }

    public static void handle(SeaPigStateMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Deferring to the main thread keeps the client-side store from running on the network
        // thread.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientMorphData.setSeaPigMeal(msg.player, msg.meal)));
        context.setPacketHandled(true);
    }
}
