package com.talmetix.acmorph.network;

import com.talmetix.acmorph.client.ClientMorphData;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server -> client: this player's Licowitch teleport channel began or ended. While active the
 * position is the destination; when it ends it is where the end particles go.
 */
public class LicowitchTeleportMessage {

    private final UUID player;
    private final boolean active;
    private final Vec3 pos;

    public LicowitchTeleportMessage(UUID player, boolean active, Vec3 pos) {
        this.player = player;
        this.active = active;
        this.pos = pos;
    }

    /**
     * The id goes first, then the flag, then the position as x, y and z, and decode depends on
     * this order.
     */
    public static void encode(LicowitchTeleportMessage msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.player);
        buf.writeBoolean(msg.active);
        buf.writeDouble(msg.pos.f_82479_);
        buf.writeDouble(msg.pos.f_82480_);
        buf.writeDouble(msg.pos.f_82481_);
    }

    public static LicowitchTeleportMessage decode(FriendlyByteBuf buf) {
        return new LicowitchTeleportMessage(buf.m_130259_(), buf.readBoolean(),
                new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble()));
    }

    /**
     * Queued to the main thread. DistExecutor skips the ClientMorphData call outside the client,
     * and the packet is marked handled either way.
     */
    public static void handle(LicowitchTeleportMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                ClientMorphData.setLicowitchTeleport(msg.player, msg.active, msg.pos)));
        context.setPacketHandled(true);
    }
}
