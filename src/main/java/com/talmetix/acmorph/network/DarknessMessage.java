/*
 * Pushes a player's darkness on/off state from the server to clients as a UUID plus a boolean. The
 * client handler stores it through ClientMorphData.setDarkness on the main thread.
 */
package com.talmetix.acmorph.network;

import com.talmetix.acmorph.client.ClientMorphData;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Server -> Client broadcast of a player's darkness state. */
public class DarknessMessage {

  private final UUID player;
  /**
   * Sent as is each time, so the client value is simply overwritten by the latest message.
   */
  private final boolean active;

  public DarknessMessage(UUID player, boolean active) {
    this.player = player;
    this.active = active;
  }

  public static void encode(DarknessMessage msg, FriendlyByteBuf buf) {
    buf.m_130077_(msg.player);
    buf.writeBoolean(msg.active);
  }

  public static DarknessMessage decode(FriendlyByteBuf buf) {
    return new DarknessMessage(buf.m_130259_(), buf.readBoolean());
  }

  public static void handle(DarknessMessage msg, Supplier<NetworkEvent.Context> ctx) {
    NetworkEvent.Context context = ctx.get();
    // The nested supplier ensures ClientMorphData is reached only when running on the client.
    context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
        () -> () -> ClientMorphData.setDarkness(msg.player, msg.active)));
    context.setPacketHandled(true);
  }
}
