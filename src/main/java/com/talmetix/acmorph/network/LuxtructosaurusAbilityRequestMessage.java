/*
 * Carries a client's request to cast one Luxtructosaurus ability to the server, identified by an
 * int code. encode and decode move that single int in the same order. handle runs on the server
 * main thread through enqueueWork, finds the sending player and dispatches to the matching
 * LuxtructosaurusAbilities call.
 */
package com.talmetix.acmorph.network;

import com.talmetix.acmorph.server.LuxtructosaurusAbilities;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client -> Server ability cast request. Handled entirely server-side.
 */
public class LuxtructosaurusAbilityRequestMessage {
    /**
     * Ability codes used as switch case labels in handle, so each must stay a distinct
     * compile-time constant.
     */
    public static final int FLAMES = 0;
    public static final int JUMP = 1;
    public static final int ROAR = 2;

    private final int ability;

    public LuxtructosaurusAbilityRequestMessage(int ability) {
        this.ability = ability;
    }

    public static void encode(LuxtructosaurusAbilityRequestMessage msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.ability);
    }

    public static LuxtructosaurusAbilityRequestMessage decode(FriendlyByteBuf buf) {
        return new LuxtructosaurusAbilityRequestMessage(buf.m_130242_());
    }

    public static void handle(LuxtructosaurusAbilityRequestMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // getSender is null when the packet did not come from a connected player, so there is
            // nobody to cast for.
            if (player == null) return;
            switch (msg.ability) {
                case FLAMES:
                    LuxtructosaurusAbilities.requestFlames(player);
                    break;
                case JUMP:
                    LuxtructosaurusAbilities.requestJump(player);
                    break;
                case ROAR:
                    LuxtructosaurusAbilities.requestRoar(player);
                    break;
                // Codes outside the three above are ignored instead of failing.
                default:
                    break;
            }
        });
        // The packet is marked handled at once, while the queued work runs later on the main
        // thread.
        context.setPacketHandled(true);
    }
}
