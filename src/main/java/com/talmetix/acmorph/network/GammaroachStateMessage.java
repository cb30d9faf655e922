/*
 * Forwards a Gammaroach player's animation pulse from the server to clients as a UUID and an int.
 * handle hands both to ClientMorphData.setGammaroachState on the main thread, on the client only.
 */
package com.talmetix.acmorph.network;

import com.talmetix.acmorph.client.ClientMorphData;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Server -> Client broadcast of a Gammaroach's animation pulse. */
public class GammaroachStateMessage {

  private final UUID player;
  /**
   * This message does not interpret the value; it is forwarded exactly as decoded.
   */
  private final int animPulse;

  public GammaroachStateMessage(UUID player, int animPulse) {
    this.player = player;
    this.animPulse = animPulse;
  }

  public static void encode(GammaroachStateMessage msg, FriendlyByteBuf buf) {
    buf.m_130077_(msg.player);
    buf.m_130130_(msg.animPulse);
  }

  public static GammaroachStateMessage decode(FriendlyByteBuf buf) {
    return new GammaroachStateMessage(buf.m_130259_(), buf.m_130242_());
  }

  public static void handle(GammaroachStateMessage msg, Supplier<NetworkEvent.Context> ctx) {
    NetworkEvent.Context context = ctx.get();
    // Deferred and limited to the client so ClientMorphData is never reached elsewhere.
    context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
        () -> () -> ClientMorphData.setGammaroachState(msg.player, msg.animPulse)));
    context.setPacketHandled(true);
  }
}
