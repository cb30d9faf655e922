/*
 * Replicates one change to a morphed player's Mine Guardian animation flags from server to
 * clients. Each message carries a player UUID and one int code. The code names the flag
 * (exploding, scanning or eye closed) and also gives its new value, so changing two flags takes
 * two messages. handle reads the code on the client main thread and calls the matching
 * ClientMorphData setter.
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
 * Server -> all clients replication of Mine Guardian animation state for a
 * single morphed player: exploding, scanning and eye-closed flags, stored in
 * ClientMorphData.
 */
public class MineGuardianStateMessage {
    /**
     * Codes come in on/off pairs: each even value sets a flag true and the odd value after it sets
     * the same flag false, e.g. SCAN_ON 2 and SCAN_OFF 3. They are switch labels, so each must
     * stay unique.
     */
    public static final int EXPLODE_ON = 0;
    public static final int EXPLODE_OFF = 1;
    public static final int SCAN_ON = 2;
    public static final int SCAN_OFF = 3;
    public static final int EYE_CLOSED_ON = 4;
    public static final int EYE_CLOSED_OFF = 5;

    private final UUID player;
    /**
     * One of the constants above; any other value is carried over the wire but ignored on receipt.
     */
    private final int code;

    public MineGuardianStateMessage(UUID player, int code) {
        this.player = player;
        this.code = code;
    }

    public static void encode(MineGuardianStateMessage msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.player);
        buf.m_130130_(msg.code);
    }

    public static MineGuardianStateMessage decode(FriendlyByteBuf buf) {
        UUID player = buf.m_130259_();
        int code = buf.m_130242_();
        return new MineGuardianStateMessage(player, code);
    }

    public static void handle(MineGuardianStateMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // DistExecutor runs the switch only on the client, so a server never loads
        // ClientMorphData.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            switch (msg.code) {
                case EXPLODE_ON:
                    ClientMorphData.setMineGuardianExploding(msg.player, true);
                    break;
                case EXPLODE_OFF:
                    ClientMorphData.setMineGuardianExploding(msg.player, false);
                    break;
                case SCAN_ON:
                    ClientMorphData.setMineGuardianScanning(msg.player, true);
                    break;
                case SCAN_OFF:
                    ClientMorphData.setMineGuardianScanning(msg.player, false);
                    break;
                case EYE_CLOSED_ON:
                    ClientMorphData.setMineGuardianEyeClosed(msg.player, true);
                    break;
                case EYE_CLOSED_OFF:
                    ClientMorphData.setMineGuardianEyeClosed(msg.player, false);
                    break;
                // Unrecognised codes leave all three flags as they were.
                default:
                    break;
            }
        }));
        context.setPacketHandled(true);
    }
}
