/*
 * Sends a riding input code from the rider's client to the server, where handle dispatches it to
 * CandicornRiding for the sending player on the game thread. Four codes are acted on, and the two
 * running codes share one call that takes a boolean.
 */
package com.talmetix.acmorph.network;

import com.talmetix.acmorph.server.CandicornRiding;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client -> Server (the rider): riding inputs handled by {@link CandicornRiding}. Codes:
 * {@code 0} = charge key, {@code 1} = dismount, {@code 2}/{@code 3} = running on/off.
 */
public class CandicornRideInputMessage {
    public static final int RIDER_CHARGE = 0;
    public static final int RIDER_DISMOUNT = 1;
    public static final int RUNNING_ON = 2;
    public static final int RUNNING_OFF = 3;

    private final int code;

    public CandicornRideInputMessage(int code) {
        this.code = code;
    }

    public static void encode(CandicornRideInputMessage msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.code);
    }

    public static CandicornRideInputMessage decode(FriendlyByteBuf buf) {
        return new CandicornRideInputMessage(buf.m_130242_());
    }

    public static void handle(CandicornRideInputMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            // With no sending server player there is no rider to act on, so the input is dropped.
            if (sender == null) {
                return;
            }
            if (msg.code == RIDER_CHARGE) {
                CandicornRiding.onRiderChargeKey(sender);
            } else if (msg.code == RIDER_DISMOUNT) {
                CandicornRiding.onRiderDismount(sender);
            } else if (msg.code == RUNNING_ON || msg.code == RUNNING_OFF) {
                CandicornRiding.onRiderRunning(sender, msg.code == RUNNING_ON);
            }
        });
        context.setPacketHandled(true);
    }
}
