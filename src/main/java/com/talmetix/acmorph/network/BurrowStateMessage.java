/*
 * Carries one player's burrow flag and anchor coordinates from the server to clients, where
 * ClientMorphData.setBurrowed receives them. The anchor always goes out as three doubles, so the
 * message has the same layout whether or not the player is buried.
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
 * Server -> Clients: one player's burrow state — whether they are buried and, while buried, the
 * anchor point. A null anchor is sent as the origin and ignored by clients when not buried.
 */
public class BurrowStateMessage {

    private final UUID player;
    private final boolean buried;
    private final double x, y, z;

    public BurrowStateMessage(UUID player, boolean buried, @Nullable Vec3 buriedAt) {
        this.player = player;
        this.buried = buried;
        // A null buriedAt is replaced by the Vec3 constant f_82478_, so the fields always hold
        // numbers and encode never has to deal with null.
        Vec3 anchor = buriedAt != null ? buriedAt : Vec3.f_82478_;
        this.x = anchor.f_82479_;
        this.y = anchor.f_82480_;
        this.z = anchor.f_82481_;
    }

    /**
     * Used only by decode, to rebuild the message from the raw coordinates without first creating
     * a Vec3.
     */
    private BurrowStateMessage(UUID player, boolean buried, double x, double y, double z) {
        this.player = player;
        this.buried = buried;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static void encode(BurrowStateMessage msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.player);
        buf.writeBoolean(msg.buried);
        buf.writeDouble(msg.x);
        buf.writeDouble(msg.y);
        buf.writeDouble(msg.z);
    }

    public static BurrowStateMessage decode(FriendlyByteBuf buf) {
        return new BurrowStateMessage(buf.m_130259_(), buf.readBoolean(),
                buf.readDouble(), buf.readDouble(), buf.readDouble());
    }

    public static void handle(BurrowStateMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // A Vec3 is rebuilt only when buried is true; otherwise the client gets null no matter
        // which coordinates were sent, for example the substituted anchor.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientMorphData.setBurrowed(msg.player, msg.buried,
                        msg.buried ? new Vec3(msg.x, msg.y, msg.z) : null)));
        context.setPacketHandled(true);
    }
}
