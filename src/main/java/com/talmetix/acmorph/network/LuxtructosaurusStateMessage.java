/*
 * Replicates one player's Luxtructosaurus animation state from the server to clients, where handle
 * stores it in ClientMorphData. The wire layout is the player UUID, the animation pulse, the
 * enraged flag and a presence flag, followed by three doubles only when a jump target exists.
 * decode reads the fields back in exactly that order. handle queues the store onto the main thread
 * and runs it only on the client dist.
 */
package com.talmetix.acmorph.network;

import com.talmetix.acmorph.client.ClientMorphData;

import java.util.UUID;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server -> all clients replication of Luxtructosaurus animation state,
 * stored in ClientMorphData.
 */
public class LuxtructosaurusStateMessage {
    private final UUID player;
    private final int animPulse;
    private final boolean enraged;
    @Nullable private final Vec3 jumpTarget;

    public LuxtructosaurusStateMessage(UUID player, int animPulse, boolean enraged, @Nullable Vec3 jumpTarget) {
        this.player = player;
        this.animPulse = animPulse;
        this.enraged = enraged;
        this.jumpTarget = jumpTarget;
    }

    public static void encode(LuxtructosaurusStateMessage msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.player);
        buf.m_130130_(msg.animPulse);
        buf.writeBoolean(msg.enraged);
        // The presence flag lets a null target travel without a sentinel value; decode checks it
        // before reading coordinates, so writing the doubles without the flag would misalign every
        // later read.
        buf.writeBoolean(msg.jumpTarget != null);
        if (msg.jumpTarget != null) {
            buf.writeDouble(msg.jumpTarget.f_82479_);
            buf.writeDouble(msg.jumpTarget.f_82480_);
            buf.writeDouble(msg.jumpTarget.f_82481_);
        }
    }

    public static LuxtructosaurusStateMessage decode(FriendlyByteBuf buf) {
        UUID player = buf.m_130259_();
        int animPulse = buf.m_130242_();
        boolean enraged = buf.readBoolean();
        Vec3 jumpTarget = null;
        // False means no jump target, which leaves jumpTarget null as it was on the sender.
        if (buf.readBoolean()) {
            jumpTarget = new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
        }
        return new LuxtructosaurusStateMessage(player, animPulse, enraged, jumpTarget);
    }

    public static void handle(LuxtructosaurusStateMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // The nested supplier lambdas keep ClientMorphData from being loaded unless the code is
        // running on the client.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
            () -> () -> ClientMorphData.setLuxtructosaurusState(msg.player, msg.animPulse, msg.enraged, msg.jumpTarget)));
        context.setPacketHandled(true);
    }
}
