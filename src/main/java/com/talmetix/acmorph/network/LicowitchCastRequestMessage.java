/*
 * Sends a Licowitch cast request from a client to the server as a single int kind. handle looks up
 * the sender and dispatches the kind through a switch to the matching LicowitchAbilities request
 * method on the server thread.
 */
package com.talmetix.acmorph.network;

import com.talmetix.acmorph.server.LicowitchAbilities;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client -> server: one of the Licowitch's casts, picked by {@code kind}
 *  (Peppermint, Hex, Teleport, Eat, Summon, or stopping Eat). Unknown kinds
 *  are ignored. */
public class LicowitchCastRequestMessage {
    /**
     * These numbers are what travels on the wire, so client and server must agree on them;
     * renumbering one side would trigger the wrong cast.
     */
    public static final int PEPPERMINT = 0;
    public static final int HEX = 1;
    public static final int TELEPORT = 2;
    public static final int EAT = 3;
    public static final int SUMMON = 4;
    public static final int EAT_STOP = 5;

    private final int kind;

    public LicowitchCastRequestMessage(int kind) {
        this.kind = kind;
    }

    public static void encode(LicowitchCastRequestMessage msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.kind);
    }

    public static LicowitchCastRequestMessage decode(FriendlyByteBuf buf) {
        return new LicowitchCastRequestMessage(buf.m_130242_());
    }

    public static void handle(LicowitchCastRequestMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // A null sender returns before the switch, so no ability method ever sees a null
            // player.
            if (player == null) return;
            // Arrow cases do not fall through, so each matching kind calls exactly one method.
            switch (msg.kind) {
                case PEPPERMINT -> LicowitchAbilities.requestPeppermint(player);
                case HEX -> LicowitchAbilities.requestHex(player);
                case TELEPORT -> LicowitchAbilities.requestTeleport(player);
                case EAT -> LicowitchAbilities.requestEat(player);
                case SUMMON -> LicowitchAbilities.requestSummon(player);
                case EAT_STOP -> LicowitchAbilities.requestEatStop(player);
            }
        });
        context.setPacketHandled(true);
    }
}
