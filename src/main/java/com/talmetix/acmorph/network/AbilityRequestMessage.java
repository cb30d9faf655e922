/*
 * Carries one integer ability code from a client to the server, where handle passes it with the
 * sending player to MorphAbilities.requestAbility. The message holds only this code, so both ends
 * must use the same numbering.
 */
package com.talmetix.acmorph.network;

import com.talmetix.acmorph.server.MorphAbilities;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client -> Server: the player requested a morph ability. */
public class AbilityRequestMessage {
    private final int ability;

    public AbilityRequestMessage(int ability) {
        this.ability = ability;
    }

    public static void encode(AbilityRequestMessage msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.ability);
    }

    public static AbilityRequestMessage decode(FriendlyByteBuf buf) {
        return new AbilityRequestMessage(buf.m_130242_());
    }

    public static void handle(AbilityRequestMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // The request is deferred to the game thread with enqueueWork rather than run on the
        // network thread that decoded it.
        context.enqueueWork(() -> {
            // getSender is null when there is no sending server player; in that case the request
            // is dropped and never reaches MorphAbilities.
            ServerPlayer sender = context.getSender();
            if (sender != null) {
                MorphAbilities.requestAbility(sender, msg.ability);
            }
        });
        context.setPacketHandled(true);
    }
}
