/*
 * Carries only a player UUID from the server to clients. Receiving it starts that player's
 * Corrodent bite animation through ClientMorphData; no other data is needed.
 */
package com.talmetix.acmorph.network;

import com.talmetix.acmorph.client.ClientMorphData;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Server -> Client: plays the Corrodent bite animation for {@code player}. */
public class CorrodentAttackAnimationMessage {

  private final UUID player;

  public CorrodentAttackAnimationMessage(UUID player) {
    this.player = player;
  }

  public static void encode(CorrodentAttackAnimationMessage msg, FriendlyByteBuf buf) {
    buf.m_130077_(msg.player);
  }

  public static CorrodentAttackAnimationMessage decode(FriendlyByteBuf buf) {
    return new CorrodentAttackAnimationMessage(buf.m_130259_());
  }

  public static void handle(CorrodentAttackAnimationMessage msg, Supplier<NetworkEvent.Context> ctx) {
    NetworkEvent.Context context = ctx.get();
    // Queued onto the main game thread rather than run on the network thread, and wrapped so
    // ClientMorphData is reached only on the client.
    context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
        () -> () -> ClientMorphData.startCorrodentBite(msg.player)));
    context.setPacketHandled(true);
  }
}
