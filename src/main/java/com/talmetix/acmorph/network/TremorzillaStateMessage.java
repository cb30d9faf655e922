/*
 * Sends a Tremorzilla morph player's visual state from server to client: animation pulse, firing
 * flag, spike value, powered flag and an optional beam end point. encode writes a presence boolean
 * before the point so that decode knows whether three doubles follow. handle passes every value,
 * including a possibly null beamEnd, to ClientMorphData.setTremorzillaState on the main thread.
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
 * Server -> client: Tremorzilla-specific visual state.
 *
 * <ul>
 *   <li>{@code animPulse} - animation pulse counter</li>
 *   <li>{@code firing} - whether the beam is firing</li>
 *   <li>{@code spikesDown} - back-spike state as a float</li>
 *   <li>{@code powered} - powered flag</li>
 *   <li>{@code beamEnd} - optional world position of the beam's end; null
 *       when absent (sent behind a presence flag).</li>
 * </ul>
 */
public class TremorzillaStateMessage {

    private final UUID player;
    private final int animPulse;
    private final boolean firing;
    private final float spikesDown;
    private final boolean powered;
    @Nullable
    private final Vec3 beamEnd;

    public TremorzillaStateMessage(UUID player, int animPulse, boolean firing,
                                    float spikesDown, boolean powered, @Nullable Vec3 beamEnd) {
        this.player = player;
        this.animPulse = animPulse;
        this.firing = firing;
        this.spikesDown = spikesDown;
        this.powered = powered;
        this.beamEnd = beamEnd;
    }

    public static void encode(TremorzillaStateMessage msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.player);
        buf.m_130130_(msg.animPulse);
        buf.writeBoolean(msg.firing);
        buf.writeFloat(msg.spikesDown);
        buf.writeBoolean(msg.powered);
        // With the presence flag, a null beamEnd costs one byte; without it, decode could not tell
        // whether the next bytes are coordinates.
        buf.writeBoolean(msg.beamEnd != null);
        if (msg.beamEnd != null) {
            // The three doubles are taken from f_82479_, f_82480_ and f_82481_ in that order, 24
            // bytes in all, and decode passes them to the Vec3 constructor in the same order.
            buf.writeDouble(msg.beamEnd.f_82479_);
            buf.writeDouble(msg.beamEnd.f_82480_);
            buf.writeDouble(msg.beamEnd.f_82481_);
        }
    }

    public static TremorzillaStateMessage decode(FriendlyByteBuf buf) {
        UUID player = buf.m_130259_();
        int animPulse = buf.m_130242_();
        boolean firing = buf.readBoolean();
        float spikesDown = buf.readFloat();
        boolean powered = buf.readBoolean();
        // Stays null unless the flag is true: a message built with beamEnd null is encoded as flag
        // false with no doubles, and decodes back to null.
        Vec3 beamEnd = null;
        if (buf.readBoolean()) {
            beamEnd = new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
        }
        return new TremorzillaStateMessage(player, animPulse, firing, spikesDown, powered, beamEnd);
    }

    public static void handle(TremorzillaStateMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientMorphData.setTremorzillaState(msg.player, msg.animPulse,
                        msg.firing, msg.spikesDown, msg.powered, msg.beamEnd)));
        context.setPacketHandled(true);
    }
}
