/*
 * Mirrors a player's Corrodent digging flag to clients. The sender builds it from a UUID and a
 * boolean, encode writes them in that order, decode reads them back the same way, and handle
 * passes both to ClientMorphData.setCorrodentDigging.
 */
package com.talmetix.acmorph.network;

import com.talmetix.acmorph.client.ClientMorphData;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Server -> Client broadcast of a Corrodent's digging state. */
public class CorrodentDigMessage {

  private final UUID player;
  private final boolean digging;

  public CorrodentDigMessage(UUID player, boolean digging) {
    this.player = player;
    this.digging = digging;
  }

  public static void encode(CorrodentDigMessage msg, FriendlyByteBuf buf) {
    buf.m_130077_(msg.player);
    // Wire order is fixed: the UUID first, then the flag. decode depends on this order.
    buf.writeBoolean(msg.digging);
  }

  public static CorrodentDigMessage decode(FriendlyByteBuf buf) {
    return new CorrodentDigMessage(buf.m_130259_(), buf.readBoolean());
  }

  public static void handle(CorrodentDigMessage msg, Supplier<NetworkEvent.Context> ctx) {
    NetworkEvent.Context context = ctx.get();
    context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
        () -> () -> ClientMorphData.setCorrodentDigging(msg.player, msg.digging)));
    context.setPacketHandled(true);
  }
}
