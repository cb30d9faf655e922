/*
 * Forwards a Grottoceratops player's animation pulse to clients as a UUID plus an int. On the
 * client, handle passes both to ClientMorphData.setGrottoceratopsState on the main thread.
 */
package com.talmetix.acmorph.network;

import com.talmetix.acmorph.client.ClientMorphData;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Server -> Client broadcast of a Grottoceratops' animation pulse. */
public class GrottoceratopsStateMessage {

  private final UUID player;
  /**
   * The value is not checked or mapped here; whatever the server sends is what the client
   * receives.
   */
  private final int animPulse;

  public GrottoceratopsStateMessage(UUID player, int animPulse) {
    this.player = player;
    this.animPulse = animPulse;
  }

  public static void encode(GrottoceratopsStateMessage msg, FriendlyByteBuf buf) {
    buf.m_130077_(msg.player);
    // Written after the UUID; decode reads the UUID first and then this value.
    buf.m_130130_(msg.animPulse);
  }

  public static GrottoceratopsStateMessage decode(FriendlyByteBuf buf) {
    return new GrottoceratopsStateMessage(buf.m_130259_(), buf.m_130242_());
  }

  public static void handle(GrottoceratopsStateMessage msg, Supplier<NetworkEvent.Context> ctx) {
    NetworkEvent.Context context = ctx.get();
    context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
        () -> () -> ClientMorphData.setGrottoceratopsState(msg.player, msg.animPulse)));
    context.setPacketHandled(true);
  }
}
