/*
 * Broadcasts whether a Deep One player is holding a weapon, as a UUID and a boolean. The client
 * side writes it through ClientMorphData.setDeepOneHoldingWeapon.
 */
package com.talmetix.acmorph.network;

import com.talmetix.acmorph.client.ClientMorphData;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Server -> Client broadcast of a Deep One's weapon-in-hand state. */
public class DeepOneStateMessage {

  private final UUID player;
  /**
   * Replaces the client's stored value outright; the message carries no previous state.
   */
  private final boolean holdingWeapon;

  public DeepOneStateMessage(UUID player, boolean holdingWeapon) {
    this.player = player;
    this.holdingWeapon = holdingWeapon;
  }

  public static void encode(DeepOneStateMessage msg, FriendlyByteBuf buf) {
    buf.m_130077_(msg.player);
    buf.writeBoolean(msg.holdingWeapon);
  }

  public static DeepOneStateMessage decode(FriendlyByteBuf buf) {
    return new DeepOneStateMessage(buf.m_130259_(), buf.readBoolean());
  }

  public static void handle(DeepOneStateMessage msg, Supplier<NetworkEvent.Context> ctx) {
    NetworkEvent.Context context = ctx.get();
    // Deferred to the main thread and limited to the client, so ClientMorphData is referenced only
    // there.
    context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
        () -> () -> ClientMorphData.setDeepOneHoldingWeapon(msg.player, msg.holdingWeapon)));
    context.setPacketHandled(true);
  }
}
