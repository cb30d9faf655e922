/*
 * Broadcasts whether a Deep One Mage player is bubbled, as a UUID and a boolean. The client side
 * stores the flag through ClientMorphData.setDeepOneMageBubbled.
 */
package com.talmetix.acmorph.network;

import com.talmetix.acmorph.client.ClientMorphData;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Server -> Client broadcast of a Deep One Mage's bubbled state. */
public class DeepOneMageBubbleMessage {

  private final UUID player;
  /**
   * This is a full state, not a toggle: each message sets the flag outright.
   */
  private final boolean bubbled;

  public DeepOneMageBubbleMessage(UUID player, boolean bubbled) {
    this.player = player;
    this.bubbled = bubbled;
  }

  public static void encode(DeepOneMageBubbleMessage msg, FriendlyByteBuf buf) {
    buf.m_130077_(msg.player);
    buf.writeBoolean(msg.bubbled);
  }

  public static DeepOneMageBubbleMessage decode(FriendlyByteBuf buf) {
    return new DeepOneMageBubbleMessage(buf.m_130259_(), buf.readBoolean());
  }

  public static void handle(DeepOneMageBubbleMessage msg, Supplier<NetworkEvent.Context> ctx) {
    NetworkEvent.Context context = ctx.get();
    // Queued onto the main thread, and run only on the client so ClientMorphData stays unloaded
    // elsewhere.
    context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
        () -> () -> ClientMorphData.setDeepOneMageBubbled(msg.player, msg.bubbled)));
    context.setPacketHandled(true);
  }
}
