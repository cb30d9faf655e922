package com.talmetix.acmorph.network;

import com.talmetix.acmorph.MorphType;
import com.talmetix.acmorph.server.AtlatitanAbilities;
import com.talmetix.acmorph.server.LuxtructosaurusAbilities;
import com.talmetix.acmorph.server.MorphManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Sent by the client when a sauropod morph plants a foot. The server forwards
 * it to the foot-plant handler of the sender's Atlatitan or Luxtructosaurus morph.
 */
public class SauropodStepMessage {

    public static void encode(SauropodStepMessage msg, FriendlyByteBuf buf) {
        // No payload.
    }

    /**
     * There are no fields, so each decode returns a new empty instance.
     */
    public static SauropodStepMessage decode(FriendlyByteBuf buf) {
        return new SauropodStepMessage();
    }

    /**
     * Client to server. getSender is null unless the packet reached the server from a player, and
     * then the step is dropped.
     */
    public static void handle(SauropodStepMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) return;
            MorphType type = MorphManager.getType(player);
            // The morph type is checked when the work runs. Any type other than these two ignores
            // the step.
            if (type == MorphType.ATLATITAN) {
                AtlatitanAbilities.onFootPlant(player);
            } else if (type == MorphType.LUXTRUCTOSAURUS) {
                LuxtructosaurusAbilities.onFootPlant(player);
            }
        });
        context.setPacketHandled(true);
    }
}
