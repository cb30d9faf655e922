/*
 * Tells clients which Underzealot attack animation a player started, as an int code after the
 * player's id, and starts it through ClientMorphData.startUnderzealotAttack on the main thread.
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
 * Server -> client: which Underzealot attack animation a player just started.
 */
public class UnderzealotAttackAnimationMessage {

    private final UUID player;
    private final int which;

    public UnderzealotAttackAnimationMessage(UUID player, int which) {
        this.player = player;
        this.which = which;
    }

    public static void encode(UnderzealotAttackAnimationMessage msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.player);
        // which is sent as given, so any int the server passes reaches startUnderzealotAttack;
        // decode reads it back with m_130242_ after the id.
        buf.m_130130_(msg.which);
    }

    public static UnderzealotAttackAnimationMessage decode(FriendlyByteBuf buf) {
        return new UnderzealotAttackAnimationMessage(buf.m_130259_(), buf.m_130242_());
    }

    public static void handle(UnderzealotAttackAnimationMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Queuing moves the call onto the main thread, and Dist.CLIENT limits it to a physical
        // client.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientMorphData.startUnderzealotAttack(msg.player, msg.which)));
        context.setPacketHandled(true);
    }
}
