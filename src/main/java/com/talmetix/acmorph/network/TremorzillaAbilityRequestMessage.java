/*
 * Lets a client ask the server to run one of three Tremorzilla abilities by sending only an int
 * code. handle looks up the sending player on the main thread and calls the matching
 * TremorzillaAbilities request method.
 */
package com.talmetix.acmorph.network;

import com.talmetix.acmorph.server.TremorzillaAbilities;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client -> server: a Tremorzilla ability was requested. The message only
 * says which ability; the effect is resolved server-side.
 */
public class TremorzillaAbilityRequestMessage {

    /**
     * Ability codes shared by sender and receiver; handle maps each one to a single
     * TremorzillaAbilities call.
     */
    public static final int BEAM = 0;
    public static final int TAIL = 1;
    public static final int ROAR = 2;

    private final int ability;

    public TremorzillaAbilityRequestMessage(int ability) {
        this.ability = ability;
    }

    public static void encode(TremorzillaAbilityRequestMessage msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.ability);
    }

    public static TremorzillaAbilityRequestMessage decode(FriendlyByteBuf buf) {
        return new TremorzillaAbilityRequestMessage(buf.m_130242_());
    }

    public static void handle(TremorzillaAbilityRequestMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // With no sender there is no player to act for, so the request is dropped.
            if (player == null) return;
            switch (msg.ability) {
                case BEAM -> TremorzillaAbilities.requestBeam(player);
                case TAIL -> TremorzillaAbilities.requestTail(player);
                case ROAR -> TremorzillaAbilities.requestRoar(player);
                // Any other code, such as 3 or -1, is ignored without error.
                default -> { }
            }
        });
        context.setPacketHandled(true);
    }
}
