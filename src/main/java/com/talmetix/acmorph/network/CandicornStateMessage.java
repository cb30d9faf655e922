/*
 * Delivers a numbered Candicorn animation or state trigger for one player from the server to
 * clients. handle switches on the code on the client: stab and buck start one-off animations,
 * while the charge and saddle codes come in pairs that set a flag to true or false through
 * ClientMorphData.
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
 * Server -> Clients: one player's Candicorn animation/state trigger. {@code 0} stab,
 * {@code 1} charge on, {@code 2} charge off, {@code 3} saddle on, {@code 4} saddle off,
 * {@code 5} buck.
 */
public class CandicornStateMessage {
    /**
     * These six values are the wire codes matched in handle, so both ends must agree on them.
     */
    public static final int STAB = 0;
    public static final int CHARGE_ON = 1;
    public static final int CHARGE_OFF = 2;
    public static final int SADDLE_ON = 3;
    public static final int SADDLE_OFF = 4;
    public static final int BUCK = 5;

    private final UUID player;
    private final int code;

    public CandicornStateMessage(UUID player, int code) {
        this.player = player;
        this.code = code;
    }

    public static void encode(CandicornStateMessage msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.player);
        buf.m_130130_(msg.code);
    }

    public static CandicornStateMessage decode(FriendlyByteBuf buf) {
        return new CandicornStateMessage(buf.m_130259_(), buf.m_130242_());
    }

    public static void handle(CandicornStateMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // The whole switch sits inside the client-only supplier, so none of these ClientMorphData
        // calls run on a dedicated server.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            switch (msg.code) {
                case STAB -> ClientMorphData.startCandicornStab(msg.player);
                case CHARGE_ON -> ClientMorphData.setCandicornCharging(msg.player, true);
                case CHARGE_OFF -> ClientMorphData.setCandicornCharging(msg.player, false);
                case SADDLE_ON -> ClientMorphData.setCandicornSaddled(msg.player, true);
                case SADDLE_OFF -> ClientMorphData.setCandicornSaddled(msg.player, false);
                case BUCK -> ClientMorphData.startCandicornBuck(msg.player);
                // Unknown codes, for example 6, are ignored without error.
                default -> {}
            }
        }));
        context.setPacketHandled(true);
    }
}
