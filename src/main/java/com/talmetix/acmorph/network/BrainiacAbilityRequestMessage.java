/*
 * Sends a Brainiac ability choice as an integer from a client to the server, where handle maps it
 * to one of three BrainiacAbilities request methods for the sending player. The three public
 * constants are the only codes acted on.
 */
package com.talmetix.acmorph.network;

import com.talmetix.acmorph.server.BrainiacAbilities;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client -> Server: a Brainiac ability was requested (tongue / barrel throw / barrel drink). */
public class BrainiacAbilityRequestMessage {
    /**
     * These numbers travel unchanged as the wire code, so client and server must share the same
     * values.
     */
    public static final int TONGUE = 0;
    public static final int THROW_BARREL = 1;
    public static final int DRINK_BARREL = 2;

    private final int ability;

    public BrainiacAbilityRequestMessage(int ability) {
        this.ability = ability;
    }

    public static void encode(BrainiacAbilityRequestMessage msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.ability);
    }

    public static BrainiacAbilityRequestMessage decode(FriendlyByteBuf buf) {
        return new BrainiacAbilityRequestMessage(buf.m_130242_());
    }

    public static void handle(BrainiacAbilityRequestMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) {
                return;
            }
            switch (msg.ability) {
                case TONGUE -> BrainiacAbilities.requestTongue(player);
                case THROW_BARREL -> BrainiacAbilities.requestThrow(player);
                case DRINK_BARREL -> BrainiacAbilities.requestDrink(player);
                // Any other code, such as 3 or a negative value, is ignored without error instead
                // of being rejected.
                default -> {}
            }
        });
        context.setPacketHandled(true);
    }
}
